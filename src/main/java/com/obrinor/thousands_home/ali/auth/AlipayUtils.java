/*
 * Builds and signs the parameter strings for an account-authorization request. buildAuthInfoMap
 * supplies the fixed fields. getSign sorts the keys, joins them as raw key=value pairs and signs
 * that text through sign. buildOrderParam joins the same map in its own iteration order, with
 * URL-encoded values. buildKeyValue formats the pairs for both joins, and getAlgorithms maps the
 * SHA-256 flag to a signature algorithm name.
 */
package com.obrinor.thousands_home.ali.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obrinor.thousands_home.utils.Base64Utils;

public class AlipayUtils {

	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";

	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @param useSha256
	 *            是否采用SHA256签名
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey, boolean useSha256) {
		// The key text is Base64 of a PKCS#8 private key. Any failure, including a missing "BC"
		// provider, a bad key or an unsupported charset, is caught and ends in a null return.
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM, "BC");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance(getAlgorithms(useSha256));

			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64Utils.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据传入的参数信息，按键排序拼接后用私钥签名
	 * 
	 * @param params
	 *            构造URL请求参数
	 * @param privateKey
	 *            私钥信息
	 * @return "sign=" 加URL编码后的签名值
	 */
	public static String getSign(Map<String, String> params, String privateKey, boolean useSha256) {
		// params must hold at least one entry; with none, keys.get(-1) below throws. Values are
		// joined unencoded, so for {b=2, a=1} the signed text is "a=1&b=2".
		List<String> keys = new ArrayList<String>(params.keySet());
		// 排序
		Collections.sort(keys);

		StringBuilder authInfo = new StringBuilder();

		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = params.get(key);
			authInfo.append(buildKeyValue(key, value, false)).append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = params.get(tailKey);
		authInfo.append(buildKeyValue(tailKey, tailValue, false));

		// 私钥签名
		String sign = sign(authInfo.toString(), privateKey, useSha256);
		// The signature is URL-encoded only when signing succeeded, since URLEncoder.encode throws
		// on a null value.
		return buildKeyValue("sign", sign, sign != null);
	}

	public static Map<String, String> buildAuthInfoMap(String sellerPid, String appId, String targetId, boolean useSha256) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("pid", sellerPid);
		// 授权中心固定值
		params.put("apiname", "com.alipay.account.auth");
		// 授权中心固定值
		params.put("app_name", "mc");
		// 授权中心固定值
		params.put("biz_type", "openservice");
		// 授权中心固定值
		params.put("product_id", "APP_FAST_LOGIN");
		// 授权中心固定值
		params.put("scope", "kuaijie");
		// 商户的用户id
		params.put("target_id", targetId);
		// 授权中心固定值
		params.put("auth_type", "AUTHACCOUNT");
		// 签名类型 默认是RSA SHA1 可选RSA2 SHA256
		params.put("sign_type", useSha256 ? "RSA2" : "RSA");
		return params;
	}

	/**
	 * 构造支付订单参数列表
	 */
	public static String buildOrderParam(Map<String, String> map) {
		// Keys are not sorted here, so the order follows the map's own iteration. Like getSign,
		// this needs a non-empty map.
		List<String> keys = new ArrayList<String>(map.keySet());

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			sb.append(buildKeyValue(key, value, true));
			sb.append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		sb.append(buildKeyValue(tailKey, tailValue, true));

		return sb.toString();
	}

	/**
	 * 拼接键值对
	 */
	public static String buildKeyValue(String key, String value, boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("=");
		if (isEncode) {
			try {
				// For example, key "a" with value "x y" gives "a=x+y". If the charset is rejected,
				// the raw value is used instead.
				sb.append(URLEncoder.encode(value, DEFAULT_CHARSET));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	private static String getAlgorithms(boolean useSha256) {
		return useSha256 ? SIGN_SHA256RSA_ALGORITHMS : SIGN_ALGORITHMS;
	}
}
