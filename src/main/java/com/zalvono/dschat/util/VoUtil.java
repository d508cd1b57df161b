/*
 * Checks an API response object and throws ApiException when it is null or carries an error. For
 * the auth API name tested here, it also records the outcome on the AuthManager singleton: the
 * thrown exception on error and null on success, so the last auth failure can be read there.
 */
package com.zalvono.dschat.util;

import com.zalvono.dschat.data.AuthManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.vo.BasicVo;

public class VoUtil {

  public static <T extends BasicVo> void validate(String api, T basicVo) throws ApiException {
    if (basicVo == null) {
      // A null response maps to code 1000 for every API.
      throw new ApiException(api, 1000, "empty value object");
    }

    BasicVo.ErrorCodeVo errorCodeVo = basicVo.error;

    if (api.equals("SYNO.API.Auth")) {
      AuthManager authManager = AuthManager.getInstance();
      if (errorCodeVo != null) {
        // memorize Auth Exception
        ApiException exp = new ApiException(api, errorCodeVo.code, errorCodeVo.errors != null ? errorCodeVo.errors.toString() : "");
        authManager.setException(api.equals("SYNO.API.Auth")? exp: null);

        throw exp;
      } else {
        authManager.setException(null);
        return;
      }
    } else {
      if (errorCodeVo != null) {
        throw new ApiException(api, errorCodeVo.code, errorCodeVo.errors != null ? errorCodeVo.errors.toString() : "");
      } else {
        return;
      }
    }
  }
}
