package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the server envelope {"code":int,"msg":String,"data":...} and turns data into T with Gson,
 * T being the type argument of the (anonymous) subclass; for T = String data is the string value,
 * or the JSON text of an object or array. code 1 goes to onSuccess, any other code to onError,
 * both on the main looper. An unreadable body or data that cannot be turned into T on code 1
 * gives onError(null, -1, ...).
 */
public abstract class BnHttpCallBack<T> extends BaseCallBack<T> {

    public abstract void onSuccess(T data, int code, String msg);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code;
        String msg;
        JsonElement dataJson;
        try {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            // A body that is not a JSON object, or lacks code, throws and is reported as -1.
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            code = root.get("code").getAsInt();
            JsonElement msgJson = root.get("msg");
            if (msgJson == null || msgJson.isJsonNull()) {
                msg = "";
            } else {
                // A non-primitive msg is kept as its JSON text.
                msg = msgJson.isJsonPrimitive() ? msgJson.getAsString() : msgJson.toString();
            }
            dataJson = root.get("data");
        } catch (Exception e) {
            // includes a body already consumed by the caller (IllegalStateException)
            NetworkLog.v("BnHttpCallBack", "parse response error: " + e);
            deliver(null, -1, "解析数据异常");
            return;
        }
        T data = null;
        try {
            // A data failure is fatal only when code is 1. For other codes, the server's code and
            // msg are kept with data null.
            data = parseData(dataJson);
        } catch (Exception e) {
            NetworkLog.v("BnHttpCallBack", "parse data error: " + e);
            if (code == 1) {
                deliver(null, -1, "解析数据异常");
                return;
            }
        }
        deliver(data, code, msg);
    }

    @SuppressWarnings("unchecked")
    private T parseData(JsonElement dataJson) {
        if (dataJson == null || dataJson.isJsonNull()) {
            return null;
        }
        Type type = dataType();
        // Only an exact String type gets this. With T = Object, Gson returns maps, lists and
        // numbers as Double.
        if (type == String.class) {
            return (T) (dataJson.isJsonPrimitive() ? dataJson.getAsString() : dataJson.toString());
        }
        return new Gson().fromJson(dataJson, type);
    }

    /** The type argument given to BnHttpCallBack by the subclass; Object when there is none. */
    private Type dataType() {
        Class<?> cls = getClass();
        // Walks up to the class that extends BnHttpCallBack directly, so a deeper subclass still
        // finds T.
        while (cls != null && cls.getSuperclass() != BnHttpCallBack.class) {
            cls = cls.getSuperclass();
        }
        if (cls != null && cls.getGenericSuperclass() instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            // A subclass that passes its own type variable as T falls back to Object.
            if (!(arg instanceof TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }

    private void deliver(final T data, final int code, final String msg) {
        // Always posted, even when already on the main thread, so callbacks never run inside
        // onResponse.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success means code 1 only, including the -1 parse failures sent through here.
                if (code == 1) {
                    onSuccess(data, code, msg);
                } else {
                    onError(data, code, msg);
                }
            }
        });
    }
}
