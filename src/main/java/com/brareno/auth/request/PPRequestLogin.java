/*
 * Describes one API call. The constructor fixes the scheme, method, path and the result's generic
 * type and adds app_id, after which addParam collects form fields in insertion order. onResult,
 * given the parsed JsonResult, stores a LoginResult payload as PPAuthImpl's login, which isLogin
 * then checks.
 */
package com.brareno.auth.request;

import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.util.PPUriUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form request to the API server, answered with T. Every request names the game's app id. A
 * LoginResult that it receives becomes the SDK's login.
 */
public class PPRequestLogin<T> {
    private final HttpScheme scheme;
    private final HttpMethod method;
    private final String path;
    private final Type type;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public PPRequestLogin(HttpScheme scheme, HttpMethod method, String path, TypeToken<T> typeToken) {
        this.scheme = scheme;
        this.method = method;
        this.path = path;
        this.type = typeToken.getType();
        // A missing pp_app_id string reaches Integer.parseInt as null and throws, so construction
        // fails. Added first, app_id leads the parameter order.
        addParam("app_id", PPApp.getAppId());
    }

    public void addParam(String key, Object value) {
        // A repeated key replaces its value but keeps its first position, so addParam("app_id", 7)
        // overrides the default in place.
        params.put(key, value);
    }

    public String getUrl() {
        return PPUriUtil.makeApiUrl(scheme, path);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Type getType() {
        return type;
    }

    public void onResult(JsonResult<?> result) {
        // Data of any other type leaves the current login untouched. The cast holds because
        // PPAuth's Factory creates a PPAuthImpl.
        if (result.getData() instanceof LoginResult) {
            ((PPAuthImpl) PPAuth.Factory.getInstance()).setLoginResult((LoginResult) result.getData());
        }
    }
}
