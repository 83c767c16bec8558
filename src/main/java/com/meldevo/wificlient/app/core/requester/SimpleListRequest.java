/*
 * Base for paged list requests whose reply holds a state, an isfinish flag and a data array.
 * Subclasses supply the method name, any extra params and the item type. getDataClass finds the
 * item class, and onHandlerResult uses it to turn each array entry into an item before passing
 * (state, finished, list) to the callback.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.common.util.Jsonable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动解析成指定列表的类.
 * 
 * @param <Data>
 *            指定列表中项的类.
 * 
 */
public abstract class SimpleListRequest<Data extends Jsonable> extends
		MeldevoHttpAsyncRequest {
	private OnGetListDataCallback<Data> onGetListDataCallback;
	private int page;

	public SimpleListRequest(
			OnGetListDataCallback<Data> onGetListDataCallback, int page) {
		super(false);
		this.onGetListDataCallback = onGetListDataCallback;
		this.page = page;
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		params.put("page", String.valueOf(page));
		return params;
	}

	@Override
	public void onException(Exception exception) {
		exception.printStackTrace();
		onGetListDataCallback.onGetDataCallback(-100,
				true, null);
	}

	/**
	 * 获取指定列表项的类.
	 * 
	 * @return 子类泛型参数中指定的列表项类
	 */
	public Class<Data> getDataClass() {
		// Works only when the direct superclass is SimpleListRequest with a concrete type
		// argument, as in HousingRequest. A deeper subclass sees a non-parameterized superclass,
		// so the cast fails unless that subclass overrides this method.
		Type superType = getClass().getGenericSuperclass();
		@SuppressWarnings("unchecked")
		Class<Data> entityClass = (Class<Data>) ((ParameterizedType) superType)
				.getActualTypeArguments()[0];
		return entityClass;
	}

	@Override
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		int result = jsonObject.getInt("state");
		if (result == 1) {
			// Unlike the category request, isfinish is required here, because getInt throws when
			// the field is missing.
			int finish = jsonObject.getInt("isfinish");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			List<Data> dataList = JSONUtils.changeJsonArray(jsonArray,
					getDataClass());
			onGetListDataCallback.onGetDataCallback(result, finish == 1,
					dataList);
		} else {
			// Non-success states report a finished, null list.
			onGetListDataCallback.onGetDataCallback(result, true, null);
		}
	}
}
