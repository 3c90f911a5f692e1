/*
 * Hosts the medication guide screen: a search box, a cart button and nine category tiles, all
 * sharing clickListener. Clicks open SearchYaoNameActivity (plain or with a category keyword) or
 * CartActivity. onCreateView inflates the layout, publishes this instance in the static
 * noteListener, wires the views through init, then fills noteText from ShopInfo and the saved
 * "note" preference. Code holding noteListener can later call refresh to replace that text.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.CartActivity;
import com.example.xx.activity.SearchYaoNameActivity;
import com.example.xx.activity.XiuGaiYaoDianActivity;
import com.example.xx.entity.ShopInfo;
import com.example.xx.prefs.PrefsHelper;

import java.util.List;
import java.util.Map;

/**
 * 用药指导fragment
 */
public class MedicationsFragment extends Fragment implements XiuGaiYaoDianActivity.ListRefresher {
    private View rootView;
    private TextView searchText,shoppingCartView;
    private RelativeLayout categoryView1,categoryView2,categoryView3,categoryView4,categoryView5,categoryView6,categoryView7,categoryView8,categoryView9;
    private TextView noteText;

    /**
     * 须知更新的监听器
     */
    public static XiuGaiYaoDianActivity.ListRefresher noteListener;

    /**
     * 跳转到搜索药品名称页面，并根据点击的疾病类别搜索
     * @param name 疾病类别
     */
    private void searchByDisease(String name){
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), SearchYaoNameActivity.class);
        // The category keyword travels under the "disease" extra. The plain search box opens the
        // same activity without it.
        Bundle bundle = new Bundle();
        bundle.putString("disease",name);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id. Tiles view1 to view9 each map to one fixed keyword, so
     * changing what a tile searches means editing its case here.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                /** 点击搜索按钮 **/
                case R.id.edit_search:
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(),SearchYaoNameActivity.class);
                    startActivity(intent);
                    break;
                case R.id.shoppingCart:
                    // When the stored "number" value is 0, a toast says the cart is empty and the
                    // cart screen stays closed; any other value opens CartActivity.
                    if (PrefsHelper.getInt(getActivity(),"number")==0){
                        Toast.makeText(getActivity(),"购物车暂时没有物品！",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity().getApplicationContext(),CartActivity.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.view1:
                    searchByDisease("感冒");
                    break;
                case R.id.view2:
                    searchByDisease("安神");
                    break;
                case R.id.view3:
                    searchByDisease("肠胃");
                    break;
                case R.id.view4:
                    searchByDisease("妇科");
                    break;
                case R.id.view5:
                    searchByDisease("小儿腹泻");
                    break;
                case R.id.view6:
                    searchByDisease("皮肤");
                    break;
                case R.id.view7:
                    searchByDisease("风湿");
                    break;
                case R.id.view8:
                    searchByDisease("眼");
                    break;
                case R.id.view9:
                    searchByDisease("避孕");
                    break;
            }
        }
    };

    @Override
    public void refresh(List<Map<String, String>> data) {
        // Shows the "note" of the first map as it is, without the parentheses that onCreateView
        // adds around ShopInfo's note.
        noteText.setText(data.get(0).get("note"));
    }

    /**
     * Needs rootView to be inflated already, so onCreateView calls it right after inflating. It
     * must also run before any click, since it attaches clickListener.
     */
    public void init(){
        searchText = (TextView)rootView.findViewById(R.id.edit_search);
        categoryView1 = (RelativeLayout)rootView.findViewById(R.id.view1);
        categoryView2 = (RelativeLayout)rootView.findViewById(R.id.view2);
        categoryView3 = (RelativeLayout)rootView.findViewById(R.id.view3);
        categoryView4 = (RelativeLayout)rootView.findViewById(R.id.view4);
        categoryView5 = (RelativeLayout)rootView.findViewById(R.id.view5);
        categoryView6 = (RelativeLayout)rootView.findViewById(R.id.view6);
        categoryView7 = (RelativeLayout)rootView.findViewById(R.id.view7);
        categoryView8 = (RelativeLayout)rootView.findViewById(R.id.view8);
        categoryView9 = (RelativeLayout)rootView.findViewById(R.id.view9);
        shoppingCartView = (TextView)rootView.findViewById(R.id.shoppingCart);

        categoryView1.setOnClickListener(clickListener);
        categoryView2.setOnClickListener(clickListener);
        categoryView3.setOnClickListener(clickListener);
        categoryView4.setOnClickListener(clickListener);
        categoryView5.setOnClickListener(clickListener);
        categoryView6.setOnClickListener(clickListener);
        categoryView7.setOnClickListener(clickListener);
        categoryView8.setOnClickListener(clickListener);
        categoryView9.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);
        shoppingCartView.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.medications_fragment, container, false);
        // This runs on every view creation, so noteListener always points at the most recently
        // created view of this fragment.
        noteListener = this;
        init();
        /** 用药须知更新 **/
        noteText = (TextView)rootView.findViewById(R.id.textView_note);
        // First step: ShopInfo's note, when present, is shown in parentheses; for example, 饭后
        // shows as (饭后). The values "xx" and empty show (无数据) instead. With a null note, the
        // layout's own text stays.
        if (ShopInfo.getNote()!=null){
            if (ShopInfo.getNote().equals("xx")||ShopInfo.getNote().equals("")){
                noteText.setText("(无数据)");
            }else{
                noteText.setText("(" + ShopInfo.getNote() + ")");
            }
        }
        // Second step: a non-empty saved "note" preference overrides whatever the first step set,
        // and is shown without parentheses.
        if (!PrefsHelper.getGarsString(getActivity(),"note").equals("")){
            noteText.setText(PrefsHelper.getGarsString(getActivity(),"note"));
        }
        return rootView;
    }
}
