/*
 * Fetches the province list from GetBankServlet with mark "1" and binds it to a spinner.
 * doInBackground returns null when the request fails and an empty list when parsing fails.
 * onPostExecute dismisses the optional dialog, stores the result in application.province and
 * builds the spinner's SimpleAdapter from that field, so the spinner and the application share one
 * list.
 */
package com.obmenex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmenex.entity.BankEntity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.HttpUtils;
import com.obmenex.views.LoadingDialog;
import com.obmenex.views.SimpleAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetProvinceTask extends AsyncTask<String, LoadingDialog, List<BankEntity>>{
	private Activity activity;
	private ProgressDialog loading=null;
	private Spinner spinner;
	public GetProvinceTask(Activity activity,ProgressDialog progressdialog,Spinner spinner)
	{	
		this.activity = activity;
		loading = progressdialog;
		this.spinner =spinner;
	}

	@Override
	protected List<BankEntity> doInBackground(String... r) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mark","1");
		String jsonStr = HttpUtils.getHttpStringByPOST(Const.url
				+"GetBankServlet", map);
		List<BankEntity> ret=null;
		if (jsonStr != null) { 
			try {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps List<BankEntity> at runtime so Gson
				// builds typed elements.
				ret = gson.fromJson(jsonStr,new TypeToken<List<BankEntity>>(){}.getType());
			} catch (Exception e) {
				ret= new ArrayList<BankEntity>();
			}
		}
		return ret;
	}
	
	public <T> List<T> getListFromJSON(String json, Class<T> type) { 
	    Type listType = new TypeToken<ArrayList<T>>(){}.getType(); 
	    List<T> list = new Gson().fromJson(json, listType); 	
        return list; 
	} 

	@Override
	protected void onPostExecute(List<BankEntity> res) {
		if(loading!=null)
		{
			loading.dismiss();
		}
		RFBApplication  application=(RFBApplication)activity.getApplication();
		// Each run replaces the stored province list with the latest result.
		application.province = res;
		SimpleAdapter a = new SimpleAdapter(activity,application.province);
		spinner.setAdapter(a);
				
		super.onPostExecute(res);
	}

}
