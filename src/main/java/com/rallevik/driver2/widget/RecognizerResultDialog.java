/*
 * Full-screen list of recognized strings in which every action except cancel opens the next dialog
 * and then closes this one, so only one dialog of the chain stays on screen. A chosen string
 * becomes the search key for SearchPoiResultDialog. The keyboard icon opens KeyboardInputDialog
 * instead. Both receive the same application and resultCallback. This dialog never calls
 * resultCallback itself.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.R;
import com.rallevik.driver2.adapter.RecongnizerResultAdapter;

import java.util.List;

/**
 * Lists recognized strings. Picking one starts a POI search; the keyboard icon switches to typed
 * input. resultCallback is handed on, so the final choice reaches the caller that asked for input.
 */
public class RecognizerResultDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "RecognizerResultDialog";

    private Context mContext;
    /**
     * Both the adapter's data and the lookup used by onItemClick, so a row position maps straight
     * to an index in this list.
     */
    private List<String> resultList;
    private TextView cancelTv;
    private ListView resultLv;
    private RecongnizerResultAdapter adapter;
    private View usedKeyboardView;
    private SearchPoiResultDialog.SearchPoiResultInterface resultCallback;
    /**
     * Passed on unchanged to the next dialog, which uses it for the driver's user id.
     */
    private DriverApplication application;

    public RecognizerResultDialog(Context context) {
        super(context);
    }

    public RecognizerResultDialog(DriverApplication application, Context context,
                                  int theme, List<String> resultList,
                                  SearchPoiResultDialog.SearchPoiResultInterface resultCallback) {
        super(context, theme);
        this.application = application;
        this.mContext = context;
        this.resultList = resultList;
        this.resultCallback = resultCallback;
        setContentView(R.layout.recognizer_result_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        cancelTv = (TextView) findViewById(R.id.tv_recognizer_cancel);
        cancelTv.setOnClickListener(this);
        resultLv = (ListView) findViewById(R.id.lv_recognizer_result);
        adapter = new RecongnizerResultAdapter(mContext, resultList);
        resultLv.setAdapter(adapter);
        resultLv.setOnItemClickListener(this);
        usedKeyboardView = findViewById(R.id.iv_recognizer_keyboard);
        usedKeyboardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recognizer_keyboard:
                // The next dialog is shown before this one is dismissed.
                new KeyboardInputDialog(application, mContext, R.style.MyDialogStyle,
                        resultCallback).show();
                dismiss();
                break;
            // Cancel closes without telling resultCallback, so the caller gets no result for this
            // path.
            case R.id.tv_recognizer_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes resultList directly, for example row 2 searches for
        // resultList.get(2).
        String key = resultList.get(position);
        new SearchPoiResultDialog(application, mContext, R.style.MyDialogStyle, key,
                resultCallback).show();
        dismiss();
    }

}
