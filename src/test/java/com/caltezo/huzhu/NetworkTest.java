/*
 * Exercises the request layer end to end against the local backend. Each test builds api objects
 * and hands them to the inherited send helper, which batches them into one post and polls the main
 * looper until a reply or refusal arrives. The test then reads what the api objects decoded or
 * what the server recorded. Login and the server's balance setter seed state per phone, so every
 * test uses its own number. One test drives the request body converter directly, with no network,
 * to check that it keeps nothing between conversions.
 */
package com.caltezo.huzhu;

import com.alibaba.fastjson.JSONObject;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.net.MaoApiConverter;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.BannerApi;
import com.caltezo.huzhu.net.api.LoginApi;
import com.caltezo.huzhu.net.api.ProductAllApi;
import com.caltezo.huzhu.net.api.SendFeedBackApi;
import com.caltezo.huzhu.net.api.UserInfoApi;

import org.junit.Test;

import java.util.Collections;

import okhttp3.RequestBody;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends ServerTest {

    /** J15: several apis go in one post and each reply is decoded under its key. */
    @Test
    public void batchedApisAreDecodedByKey() {
        // Logging in first means the user-info call is answered rather than refused as not logged
        // in.
        login("13800000030");
        // The plan count 4 and total balance 8.25 set here are what the assertions below read back
        // from the decoded reply.
        server.setBalances("13800000030", 4, 8.25, 1.5);
        UserInfoApi info = new UserInfoApi();
        ProductAllApi products = new ProductAllApi();
        BannerApi banners = new BannerApi();
        MaoResponse response = send(info, products, banners);

        assertTrue(response.isSuccess());
        // assertSame shows that the response returns the very instance that was registered, found
        // under its reply key.
        assertSame(products, response.getAPI("product_list"));
        assertEquals(4, info.getResp().plan_count);
        // A delta of 0 is enough because 8.25 is exact in binary and survives the JSON round trip
        // unchanged.
        assertEquals(8.25, info.getResp().total_balance, 0);
        assertEquals(3, products.getResp().size());
        assertTrue(products.getResp().get(0).product.name.length() > 0);
        assertEquals(2, banners.getResp().size());
        assertTrue(banners.getResp().get(0).imageUrl.length() > 0);
    }

    /** An attached file turns the post into multipart; the server gets the bytes under the name. */
    @Test
    public void attachedFileIsSentAsMultipart() {
        login("13800000031");
        // The byte pattern only has to be non-constant; the server's check is the length, which
        // comes back as image_size 3000.
        byte[] jpeg = new byte[3000];
        for (int i = 0; i < jpeg.length; i++) {
            jpeg[i] = (byte) (i * 7);
        }
        SendFeedBackApi api = new SendFeedBackApi("截图", "", "20261216.jpg");
        // The name passed here is what the server stores as picture, matching the one given to the
        // constructor.
        api.attachFile("20261216.jpg", jpeg);
        send(api);

        assertEquals(Integer.valueOf(1), api.getResp());
        JSONObject stored = server.feedbacks().get(0);
        assertEquals("20261216.jpg", stored.getString("picture"));
        assertEquals(3000, stored.getIntValue("image_size"));
    }

    /** A converter that has sent files carries neither them nor their type into its next body. */
    @Test
    @SuppressWarnings("unchecked")
    public void convertedBodyHoldsOnlyItsOwnBatch() throws Exception {
        SendFeedBackApi api = new SendFeedBackApi("截图", "", "a.jpg");
        api.attachFile("a.jpg", new byte[100]);
        // The converter is taken directly from the factory, outside Retrofit, so the same instance
        // can be reused for several bodies in a row.
        Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>)
                MaoApiConverter.create().requestBodyConverter(null, null, null, null);
        long length = converter.convert(Collections.singleton(api)).contentLength();
        // Converting the same batch twice must give the same length; files left over from the
        // first call would make the second body longer.
        assertEquals(length, converter.convert(Collections.singleton(api)).contentLength());
        RequestBody plain = converter.convert(Collections.singleton(new UserInfoApi()));
        // A batch with no files, converted after a file batch, must come out as plain JSON rather
        // than multipart.
        assertEquals("application/json; charset=UTF-8", plain.contentType().toString());
    }

    @Test
    public void attachFileDropsNamesWithoutExtension() {
        SendFeedBackApi api = new SendFeedBackApi("", "", "");
        // Names with an empty base (".png"), an empty extension ("abc."), no dot, or nothing at
        // all are all dropped.
        api.attachFile("", new byte[1]);
        api.attachFile(".png", new byte[1]);
        api.attachFile("abc.", new byte[1]);
        api.attachFile("noext", new byte[1]);
        assertTrue(api.getAttachedFiles().isEmpty());
        api.attachFile("A.JPG", new byte[1]);
        // The extension is kept lower-cased: "A.JPG" gives "jpg".
        assertEquals("jpg", api.getAttachedFiles().get(0).ext);
    }

    /** success:false becomes a FailResult with the server's fields. */
    @Test
    public void refusalBecomesFailResult() {
        // No code was ever requested for this phone, so the server refuses the login.
        MaoResponse response = send(new LoginApi("13800000032", "000000"));
        assertFalse(response.isSuccess());
        MaoResponse.FailResult fail = response.getFailResult();
        // Code, type and seconds are copied from the refusal's fields as the server sent them.
        assertEquals(202, fail.code);
        assertEquals(1, fail.type);
        assertEquals(3, fail.seconds);
        assertEquals("验证码错误", fail.message);
    }

    /** Code 208 signs the stored account out. */
    @Test
    public void notLoggedInClearsStoredAccount() {
        login("13800000033");
        // Dropping the cookie ends the server session while AccountSet still holds the account, so
        // only the 208 reply can sign it out.
        com.caltezo.ok.net.OCookieJar.getInstance().clearCookie();
        assertEquals(208, send(new UserInfoApi()).getFailResult().code);
        assertFalse(AccountSet.getInstance().isLogin());
    }
}
