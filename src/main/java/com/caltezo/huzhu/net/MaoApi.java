/*
 * Base for one named API call in a batch: it carries the request object, decodes its own part of
 * the batch response into RESP by reflection, and collects files to upload. MaoRequest gathers
 * instances, and MaoApiConverter serializes each request under getKey and later calls
 * decodeResponse on the parsed response.
 */
package com.caltezo.huzhu.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class MaoApi<REQ, RESP> {

    private REQ mReq;
    private RESP mResp;
    private List<AttachedFile> mAttachedFiles = new ArrayList<>();

    protected boolean isNeedSSL() {
        return false;
    }

    public REQ getReq() {
        return mReq;
    }

    public MaoApi setReq(REQ req) {
        mReq = req;
        return this;
    }

    public RESP getResp() {
        return mResp;
    }

    public void decodeResponse(JSONObject jResponse) throws Exception {
        // The concrete subclass must extend MaoApi<REQ, RESP> directly with real type arguments,
        // where index 1 is RESP; otherwise the cast or lookup fails at runtime.
        ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
        Class respClass = (Class) type.getActualTypeArguments()[1];

        decodeResponse(jResponse, respClass);
    }


    protected void decodeResponse(JSONObject json, Class<RESP> respClass) throws Exception {
        // For a list RESP, respClass must be a class whose own superclass is parameterized with
        // the element type, such as a subclass of ArrayList<E>, and it needs a no-argument
        // constructor for newInstance.
        if (List.class.isAssignableFrom(respClass)) {
            ParameterizedType arrayType = (ParameterizedType) respClass.getGenericSuperclass();
            Class elementType = (Class) arrayType.getActualTypeArguments()[0];
            JSONArray jArray = json.getJSONArray(getKey());
            mResp = respClass.newInstance();
            for (int i = 0; i < jArray.size(); i++) {
                ((List) mResp).add(jArray.getObject(i, elementType));
            }
        } else if (String.class.equals(respClass)) {
            mResp = (RESP) json.getString(getKey());
        } else if (Double.class.equals(respClass)) {
            mResp = (RESP) json.getDouble(getKey());
        } else if (Long.class.equals(respClass)) {
            mResp = (RESP) json.getLong(getKey());
        } else if (Integer.class.equals(respClass)) {
            mResp = (RESP) json.getInteger(getKey());
        } else if (Boolean.class.equals(respClass)) {
            mResp = (RESP) json.getBoolean(getKey());
        } else if (Void.class.equals(respClass)) {
            mResp = null;
        } else {
            mResp = json.getObject(getKey(), respClass);
        }
    }

    protected abstract String getKey();

    public List<AttachedFile> getAttachedFiles() {
        return mAttachedFiles;
    }

    public void attachFile(String name, byte[] data) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int dot = name.lastIndexOf(".");
        // Moves to the first character after the last dot. With no dot, lastIndexOf gives -1 and
        // dot becomes 0, and a leading dot gives 1, so both fail dot < 2; a trailing dot fails the
        // length test. For "a.jpg", dot is 2 and ext is "jpg".
        dot ++;
        if (dot < 2 || dot >= name.length()) {
            return;
        }

        String ext = name.substring(dot).toLowerCase();

        AttachedFile attachedFile = new AttachedFile();
        attachedFile.name = name;
        attachedFile.ext = ext;
        attachedFile.data = data;

        mAttachedFiles.add(attachedFile);
    }

    public static class AttachedFile {
        public String name;
        public String ext;
        public byte[] data;
    }

}
