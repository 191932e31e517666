/*
 * Retrofit converter factory that turns a set of MaoApi calls into one request body and turns the
 * reply into a MaoResponse. The request side writes each API's request as a JSON member named by
 * its key and switches to a multipart body when any API has files. It also records each API in
 * mAPIs by key, and the response side uses that map to find which APIs to decode, so the same
 * factory instance must serve both directions.
 */
package com.caltezo.huzhu.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.caltezo.ok.net.ByteArray;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MaoApiConverter extends Converter.Factory {

    private static final String CRLF = "\r\n";
    /**
     * The boundary is built once when the class loads, so every multipart body from this process
     * shares it; the random UUID part keeps it unlikely to appear inside file data.
     */
    private static final String BOUNDARY = "----HYQFormBoundary" + UUID.randomUUID().toString();
    private static final String BOUNDARY_BEGIN = "--" + BOUNDARY;
    private static final String BOUNDARY_END = "--" + BOUNDARY + "--";

    /**
     * Entries are added by key on each request and never removed, so the map holds every API sent
     * through this factory; a later API with the same key replaces the earlier one.
     */
    private HashMap<String, MaoApi> mAPIs = new HashMap<>();

    /**
     * Holds the files of the batch currently being converted, and is null when the batch has none.
     */
    private List<MaoApi.AttachedFile> mAttachedFiles;

    public static MaoApiConverter create() {
        return new MaoApiConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // A new converter is returned for every call, whatever the parameter type, and its convert
        // casts the value to Set<MaoApi>.
        return new RequestConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseConverter<>();
    }


    public class RequestConverter<T> implements Converter<T, RequestBody> {

        /**
         * Type of a JSON body. A batch with files is sent with the multipart type instead.
         */
        private MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

        @Override
        public RequestBody convert(T value) throws IOException {
            Set<MaoApi> apis = (Set<MaoApi>) value;
            String json;
            RequestBody body;
            // Files are collected afresh for each batch.
            mAttachedFiles = null;

            // A null or empty set still produces a request, with an empty JSON-typed body.
            if (apis == null || apis.isEmpty()) {
                body = RequestBody.create(MEDIA_TYPE, "");
            } else {
                StringBuilder builder = new StringBuilder();

                builder.append("{");
                for (MaoApi api : apis) {
                    mAPIs.put(api.getKey(), api);

                    // After the opening brace the builder length is 1, so only entries after the
                    // first get a leading comma; two APIs with keys k1 and k2 give
                    // {"k1":...,"k2":...}.
                    if (builder.length() > 1) {
                        builder.append(",");
                    }
                    builder.append("\"");
                    builder.append(api.getKey());
                    builder.append("\":");

                    Object req = api.getReq();
                    if (req == null) {
                        builder.append("null");
                    } else {
                        try {
                            // WriteMapNullValue keeps null fields in the output instead of
                            // dropping them; a serialization failure sends null for this API
                            // rather than failing the whole batch.
                            builder.append(JSON.toJSONString(req, SerializerFeature.WriteMapNullValue));
                        } catch (Exception e) {
                            builder.append("null");
                        }
                    }


                    if (api.getAttachedFiles() != null && !api.getAttachedFiles().isEmpty()) {
                        if (mAttachedFiles == null) {
                            mAttachedFiles = new ArrayList<>();
                        }
                        mAttachedFiles.addAll(api.getAttachedFiles());
                    }

                }
                builder.append("}");

                json = builder.toString();

                // Any attached file in the batch switches the whole body to multipart, and the
                // JSON then travels as the form field named request.
                if (mAttachedFiles != null && !mAttachedFiles.isEmpty()) {
                    MediaType multipartType = MediaType.parse("multipart/form-data; boundary=" + BOUNDARY);

                    ByteArray ba = new ByteArray();
                    StringBuilder header = new StringBuilder();
                    header.append(BOUNDARY_BEGIN).append(CRLF);
                    header.append("Content-Disposition: form-data; name=\"request\"").append(CRLF);
                    header.append(CRLF);
                    ba.append(header.toString());
                    ba.append(json).append(CRLF);
                    ba.append(CRLF);
                    for (MaoApi.AttachedFile file : mAttachedFiles) {
                        header = new StringBuilder();

                        header.append(BOUNDARY_BEGIN).append(CRLF);

                        // jpg, jpeg, webp and png files go out as an image field with Content-Type
                        // image/<ext>, and 3gp files as a video field; for any other extension
                        // only the boundary line comes before the raw bytes.
                        switch (file.ext) {
                            case "jpg":
                            case "jpeg":
                            case "webp":
                            case "png":
                                header.append("Content-Disposition: form-data; name=\"image\"; filename=\"").append(file.name).append("\"").append(CRLF);
                                header.append("Content-Type: image/").append(file.ext).append(CRLF);
                                header.append(CRLF);
                                break;
                            case "3gp":
                                header.append("Content-Disposition: form-data; name=\"video\"; filename=\"").append(file.name).append("\"").append(CRLF);
                                header.append("Content-Type: video/").append(file.ext).append(CRLF);
                                header.append(CRLF);
                                break;
                            default:
                                break;
                        }

                        ba.append(header.toString());
                        ba.append(file.data);
                        ba.append(CRLF);
                    }
                    ba.append(BOUNDARY_END.getBytes()).append(CRLF);

                    body = RequestBody.create(multipartType, ba.toBytes());

                } else {
                    body = RequestBody.create(MEDIA_TYPE, json);
                }
            }

            return body;
        }
    }

    public class ResponseConverter<T> implements Converter<ResponseBody, T> {

        private static final String KEY_SUCCESS = "success";
        private static final String KEY_ERROR = "error";
        private static final String KEY_API_NAME = "api_name";

        @Override
        public T convert(ResponseBody value) throws IOException {
            JSONObject jResp = JSON.parseObject(value.string());
            Set<String> keys = jResp.keySet();

            // A body without a success member is rejected with JSONException before any decoding.
            if (!keys.contains(KEY_SUCCESS)) {
                throw new JSONException();
            }

            Boolean success = jResp.getBoolean(KEY_SUCCESS);
            MaoResponse response = new MaoResponse(success);
            if (success) {
                // Only response members whose key matches a registered API are decoded, and others
                // such as success itself are skipped. Each API receives the whole response object
                // and picks out its own key.
                for (String key : keys) {
                    if (!mAPIs.containsKey(key)) {
                        continue;
                    }
                    MaoApi api = mAPIs.get(key);
                    try {
                        api.decodeResponse(jResp);
                    } catch (Exception e) {
                        // A decode failure in any one API fails the whole response with
                        // JSONException, after printing the cause.
                        e.printStackTrace();
                        throw new JSONException();
                    }
                    response.addAPI(key, api);
                }
            } else {
                // On failure, a missing api_name becomes an empty string and a missing error
                // object becomes null; MaoResponse.getFailResult later replaces that null with an
                // empty FailResult.
                String errApi = keys.contains(KEY_API_NAME) ? jResp.getString(KEY_API_NAME) : "";
                MaoResponse.FailResult failResult = keys.contains(KEY_ERROR) ? jResp.getObject(KEY_ERROR, MaoResponse.FailResult.class) : null;
                response.setFailResult(failResult, errApi);
            }

            return (T) response;
        }

    }


}
