/*
 * Shows a single text view that, when tapped with a network connection, opens the store view and
 * hides this fragment. If no drugstore id is saved in preferences yet, a background thread first
 * requests one, saves it, and then posts the store loading back to the main thread. Without a
 * connection, a toast is shown instead.
 */
package com.example.xx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.MainActivity;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Fragmentnetwork extends Fragment {
	
	private View rootView;
	/**
	 * Holds this fragment so the anonymous listener and runnables can hide it, since `this` inside
	 * them refers to the anonymous object.
	 */
	private Fragmentnetwork thisFragment;
	private String drugstoreId;
	private TextView tv;





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_network, null);
			thisFragment = this;
			bindClickListener();
			return rootView;
		}
		private void bindClickListener(){
			tv=(TextView) rootView.findViewById(R.id.textView1);
			tv.setOnClickListener(new View.OnClickListener() {
				private Thread thread;

				@Override
				public void onClick(View v) {
					// Nothing is loaded or hidden without a connection; only a long toast appears.
					if(PrefsHelper.isNetworkConnected(getActivity())){
						// Loads the store and hides this tab; with no stored id, on the main thread
						// once the id request has finished.
						final Runnable showStore = new Runnable() {
							public void run() {
								MainActivity.instance.loadStoreInfo();
								getActivity().getSupportFragmentManager().beginTransaction().hide(thisFragment).commit();
							}
						};
						// An empty stored "Id" means none has been saved yet, so it is fetched
						// before the store is shown.
						if(PrefsHelper.getGarsString(getActivity(), "Id").equals("")){
							thread=new Thread(new Runnable() {
								public void run() {
									try{
										String url_get_drugstoreId="http://www.service.example/yijianbao/api/api-get-drugstoreid.php";
										HttpEntity getId_response=HttpExecutor.execute(0, url_get_drugstoreId,null);
										String id_result=EntityUtils.toString(getId_response);
										drugstoreId=ResponseParser.parseDrugstoreIdValue(id_result);
										// Saving the id under "Id" lets later taps skip the
										// request and take the direct branch.
										PrefsHelper.saveGarsString(getActivity(), "Id", drugstoreId);
									}catch(Exception e){e.printStackTrace();};
									// Placed after the try block, so the store is shown whether or
									// not the request succeeded; UI work is posted back to the
									// main thread.
									getActivity().runOnUiThread(showStore);
								}
							});
							thread.start();
						} else {
							// Already on the main thread inside onClick, so the runnable is called
							// directly rather than posted.
							showStore.run();
						}
					}else{
						Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
					}
				}
			});
	}
}
