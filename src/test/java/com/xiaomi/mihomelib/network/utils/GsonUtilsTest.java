/*
 * Checks how the shared Gson instance from GsonUtils reads the BaseResult envelope of code, msg
 * and data. Data is parsed as the requested type for code 200, is dropped for code 404, and
 * missing or primitive values are handled per type. Each call passes a TypeToken so that the
 * generic data type reaches the parser.
 */
package com.xiaomi.mihomelib.network.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class GsonUtilsTest {

    @Test
    public void envelopeParsesDataOnSuccessAndSkipsItOnError() {
        BaseResult<List<String>> ok = GsonUtils.getInstance().fromJson(
                "{\"code\":200,\"msg\":\"ok\",\"data\":[\"a\",\"b\"]}",
                new TypeToken<BaseResult<List<String>>>() {}.getType());
        assertEquals(2, ok.data.size());

        BaseResult<List<String>> bad = GsonUtils.getInstance().fromJson(
                "{\"code\":404,\"msg\":\"unknown model\",\"data\":[\"a\"]}",
                new TypeToken<BaseResult<List<String>>>() {}.getType());
        assertEquals("unknown model", bad.msg);
        // For code 404, msg is still read, but data stays null even though the JSON carries a
        // list.
        assertNull(bad.data);

        BaseResult<String> primitive = GsonUtils.getInstance().fromJson(
                "{\"code\":0,\"data\":true}", new TypeToken<BaseResult<String>>() {}.getType());
        // A JSON boolean requested as String comes back as its text, "true".
        assertEquals("true", primitive.data);
    }

    @Test
    public void primitiveDataIsParsedAsItsTypeAndMissingDataIsEmptyOnlyForAString() {
        BaseResult<Integer> count = GsonUtils.getInstance().fromJson(
                "{\"code\":200,\"data\":5}", new TypeToken<BaseResult<Integer>>() {}.getType());
        assertEquals(Integer.valueOf(5), count.data);

        BaseResult<List<String>> none = GsonUtils.getInstance().fromJson(
                "{\"code\":200,\"data\":null}", new TypeToken<BaseResult<List<String>>>() {}.getType());
        // An explicit null stays null for a list.
        assertNull(none.data);
        BaseResult<String> noText = GsonUtils.getInstance().fromJson(
                "{\"code\":200}", new TypeToken<BaseResult<String>>() {}.getType());
        // An absent data field requested as String comes back as the empty string rather than
        // null.
        assertEquals("", noText.data);
    }
}
