package httputils;

import java.util.Map;

import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Asynchronous form POST over xUtils. xUtils delivers the callbacks on the main thread, whichever
 * thread calls Post, and turns an exception thrown in onSuccess into onError(ex, true).
 */
public class XUtil {

	public static <T> Callback.Cancelable Post(String url, Map<String, String> map, MyCallBack<T> callback) {
		RequestParams params = new RequestParams(url);
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				params.addBodyParameter(entry.getKey(), value == null ? "" : value);
			}
		}
		return x.http().post(params, callback);
	}
}
