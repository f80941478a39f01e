/*
 * Shows the driver's second-level settings as swipeable ViewPager pages: plate and licence images,
 * bank account, bill history, taximeter choice, a protocol page and an illustrated help list. Page
 * views are inflated once in initView, then bound to data each time the pager instantiates them,
 * reading driver and taximeter data from the application object. Network requests report back
 * through callbacks that post messages to mHandler, so the shared bill list mAccountTree is only
 * changed on the main thread. The bill list is flat and grows or shrinks as month, day and receipt
 * rows are opened and closed. A carpool broadcast receiver is only registered between onResume and
 * onPause.
 */
package com.rallevik.driver2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.adapter.TaxiMeterAdapter;
import com.rallevik.driver2.model.AccountTreeElement;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.GetDriverInfoRequest;
import com.rallevik.driver2.net.GetDriverInfoRequest.GetDriverInfoRequestInterface;
import com.rallevik.driver2.net.GetReceiptDayRequest;
import com.rallevik.driver2.net.GetReceiptDayRequest.GetReceiptDayRequestInterface;
import com.rallevik.driver2.net.GetReceiptMonthRequest;
import com.rallevik.driver2.net.GetReceiptMonthRequest.GetReceiptMonthRequestInterface;
import com.rallevik.driver2.net.GetReceiptRequest;
import com.rallevik.driver2.net.GetReceiptRequest.GetReceiptRequestInterface;
import com.rallevik.driver2.net.SetCityPriceRulesRequest;
import com.rallevik.driver2.net.SetCityPriceRulesRequest.SetCityPriceRulesRequestInterface;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.widget.ReceiveCarpoolDialog;
import com.rallevik.driver2.widget.ReceiveCarpoolDialog.ReceiveCarpoolCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 二级设置界面
 */
@SuppressWarnings("unchecked")
public class SettingDetailActivity extends BaseActivity implements OnClickListener {
    private final static String TAG = "SettingDetailActivity";
    /**
     * Intent extra naming the page to open first; a missing extra gives 0, the plate page.
     */
    public final static String CURRENT_PAGE_KEY = "page";
    /**
     * Each page constant equals the page's index in mPageViews and is the case key in
     * instantiateItem, so their order must match the order of the inflate calls in initView.
     */
    public final static int CURRENT_PAGE_SET_CARPLATE = 0;
    public final static int CURRENT_PAGE_SET_ACCOUNT = 1;
    public final static int CURRENT_PAGE_SET_BILL = 2;
    public final static int CURRENT_PAGE_SET_TAXTMETER = 3;
    public final static int CURRENT_PAGE_SET_PROCOL = 4;
    public final static int CURRENT_PAGE_SET_USEHELP = 5;
    public final static int CURRENT_PAGE_SET_EVALUATE = 6;
    public final static int CURRENT_PAGE_SET_SERVICE = 7;

    /**
     * Holds one dot ImageView per page, indexed like the pages; the selected page's dot uses
     * set_dot_80 and the others set_dot_30.
     */
    private ViewGroup bottomView;
    private ArrayList<View> mPageViews;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    /**
     * Index of the page whose dot is highlighted; onPageSelected reads it to dim the old dot
     * before overwriting it.
     */
    private int mCurrentPage;
    private RelativeLayout setMenuIv;

    private AccountAdapter mAccountAdapter;
    private ListView billList;

    private ImageView nextImage;
    private ImageView exitImage;
    private TextView titleText;
    private LinearLayout layoutSetTitle;
    private TextView carPlate;
    private ImageView driverLicense;
    private ImageView driverQualification;
    private TextView name;
    private TextView bank;
    private TextView cardNo;
    private Button modifyBtn;
    private ListView taxiMeter;
    private Button taxiMeterModifyBtn;
    private TaxiMeterAdapter taxiAdapter;

    private ExpandableListView helpExlist;
    /**
     * Parallel to answerDraw: question image i is the group header for answer image i, so both
     * arrays must keep the same length and order.
     */
    private int[] questionDraw = { R.drawable.q01, R.drawable.q02, R.drawable.q03, R.drawable.q04, R.drawable.q05,
            R.drawable.q06, R.drawable.q07, R.drawable.q08, R.drawable.q09, R.drawable.q10, R.drawable.q11,
            R.drawable.q12, R.drawable.q13, R.drawable.q14, R.drawable.q15, R.drawable.q16, R.drawable.q17,
            R.drawable.q18, R.drawable.q19, R.drawable.q20, R.drawable.q21, R.drawable.q22, R.drawable.q23,
            R.drawable.q24, R.drawable.q25, R.drawable.q26 };
    private int[] answerDraw = { R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04, R.drawable.a05,
            R.drawable.a06, R.drawable.a07, R.drawable.a08, R.drawable.a09, R.drawable.a10, R.drawable.a11,
            R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17,
            R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a23,
            R.drawable.a24, R.drawable.a25, R.drawable.a26 };
    private BaseExpandableListAdapter mHelpAdapter;
    /**
     * Decoded question bitmaps, one per help group; getGroupCount treats null as zero groups.
     */
    private List<Bitmap> helpList;
    /**
     * One slot per help group, null until that group is first clicked, then a list holding its
     * decoded answer bitmap.
     */
    private ArrayList<Bitmap>[] childList;

    /**
     * Flat bill rows, each parent followed by its deeper children: level 0 rows use the month
     * layout, level 1 the day layout and level 2 the receipt (hour) layout.
     */
    private ArrayList<AccountTreeElement> mAccountTree = new ArrayList<AccountTreeElement>();

    /**
     * Message codes for mHandler; each network callback posts one of them so its result is applied
     * on the main thread.
     */
    private static final int SHOW_RECEIPT_DAY_WHAT = 13;
    private static final int SHOW_RECEIPT_WHAT = 14;
    private static final int SET_TAXIMETER_WHAT = 15;
    private static final int GET_MONTH_TREE_LIST_WHAT = 16;
    private static final int GET_DRIVER_INFO_WHAT = 17;

    /**
     * A Handler built with no Looper argument binds to the thread that creates it; this field is
     * set while the activity is constructed on the main thread, so every case below may touch
     * views and adapters.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_RECEIPT_DAY_WHAT:
                // A day or receipt list arrives after a row was clicked. msg.obj holds that row and
                // the list, which is spliced in directly below the row where it is now, since other
                // rows may have opened or closed meanwhile. This keeps the flat list ordered as each
                // parent followed by its deeper-level children. A row no longer listed gets nothing.
                Object[] days = (Object[]) msg.obj;
                int dayParent = mAccountTree.indexOf(days[0]);
                if (dayParent >= 0) {
                    mAccountTree.addAll(dayParent + 1, (ArrayList<AccountTreeElement>) days[1]);
                }
                mAccountAdapter.notifyDataSetChanged();
                break;
            case SHOW_RECEIPT_WHAT:
                // Same splice as for day rows, but the inserted rows are receipts placed directly
                // below the clicked day row.
                Object[] receipts = (Object[]) msg.obj;
                int receiptParent = mAccountTree.indexOf(receipts[0]);
                if (receiptParent >= 0) {
                    mAccountTree.addAll(receiptParent + 1, (ArrayList<AccountTreeElement>) receipts[1]);
                }
                mAccountAdapter.notifyDataSetChanged();
                break;
            case SET_TAXIMETER_WHAT:
                // Runs once the price rule request reports success: it confirms with a toast,
                // announces the change by broadcast, then opens MainActivity.
                Toast.makeText(getApplicationContext(), "计价器设置成功!", Toast.LENGTH_SHORT).show();
                Intent broadcastIntent = new Intent();
                Intent mainIntent = new Intent();
                broadcastIntent.setAction("com.rallevik.driver.taximeterchanged");
                mainIntent.setClass(SettingDetailActivity.this, MainActivity.class);
                sendBroadcast(broadcastIntent);
                startActivity(mainIntent);
                break;
            case GET_MONTH_TREE_LIST_WHAT:
                // Replaces the list object itself; AccountAdapter reads the field on every call,
                // so the new rows show once notifyDataSetChanged runs.
                mAccountTree = (ArrayList<AccountTreeElement>) msg.obj;
                // Calendar.MONTH counts from zero, so adding 1 matches the row's month number: in
                // March MONTH is 2 and month becomes 3.
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int size = mAccountTree.size();
                AccountTreeElement element = null;
                // Only the first row for the current month is opened; its day rows are then
                // fetched and spliced in under it by SHOW_RECEIPT_DAY_WHAT.
                for (int i = 0; i < size; ++i) {
                    AccountTreeElement row = mAccountTree.get(i);
                    if (month == Integer.valueOf(row.getMonth())) {
                        element = row;
                        element.setExpanded(true);
                        break;
                    }
                }
                mAccountAdapter.notifyDataSetChanged();
                if (element != null) {
                    sendGetReceiptDayRequest(element);
                }
                break;
            case GET_DRIVER_INFO_WHAT:
                // Pages read the driver info when they are instantiated; nothing here rebinds a
                // page already built, so it only reaches pages created after this message.
                application.setDriverInfo((DriverModel) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_detail_activity);
        // Turns off automatic activity duration tracking so that the page start and end calls in
        // onResume and onPause do the tracking.
        MobclickAgent.openActivityDurationTrack(false);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both requests start before initView; their results come later through mHandler, so the
        // bill list first shows empty and fills when the month list arrives.
        new GetReceiptMonthRequest(new GetReceiptMonthRequestInterface() {
            @Override
            public void onGetReceiptMonthResult(boolean isSuccess, ArrayList<AccountTreeElement> elements) {
                // A failed request or a null list posts nothing, which leaves the bill list as it
                // was.
                if (isSuccess) {
                    if (null != elements) {
                        Message msg = mHandler.obtainMessage(GET_MONTH_TREE_LIST_WHAT);
                        msg.obj = elements;
                        msg.sendToTarget();
                    }
                }

            }
        }, application.getDriverUserId()).start();

        new GetDriverInfoRequest(new GetDriverInfoRequestInterface() {
            @Override
            public void onGetDriverInfoResult(boolean isSuccess, DriverModel model) {
                if (isSuccess) {
                    Message msg = mHandler.obtainMessage(GET_DRIVER_INFO_WHAT);
                    msg.obj = model;
                    msg.sendToTarget();
                }
            }
        }, application.getDriverUserId(), application.getDpi()).start();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_setting_detail_modify_taximeter:
            // The loop does not stop at the first checked row: each checked model is stored in
            // turn, so the last checked one is stored and sent.
            ArrayList<TaxiMeterModel> list = taxiAdapter.getList();
            TaxiMeterModel defaultModel = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    defaultModel = list.get(i);
                    application.setModel(defaultModel);
                    MyLog.i(TAG, "set default taximeter into application");
                }
            }
            // The request sends the chosen model's name; only a success callback posts
            // SET_TAXIMETER_WHAT, so a failure gives the user no message.
            new SetCityPriceRulesRequest(new SetCityPriceRulesRequestInterface() {
                @Override
                public void onSetCityPriceRulesResult(boolean isSuccess) {
                    if (isSuccess) {
                        MyLog.i(TAG, "set taximeter successfully");
                        mHandler.sendEmptyMessage(SET_TAXIMETER_WHAT);
                    }
                }
            }, application.getDriverUserId(), defaultModel.getName()).start();
            break;
        case R.id.iv_settings_menu:
            // The menu area leaves this screen: it opens the main activity and finishes this one.
            Util.goMainActivity(this);
            finish();
            break;
        default:
            break;
        }
    }

    private void initView() {
        mHelpAdapter = new HelpAdapter();
        mAccountAdapter = new AccountAdapter();

        // Chosen page index used for both the pager's first page and the first highlighted dot.
        mCurrentPage = getIntent().getIntExtra(CURRENT_PAGE_KEY, 0);
        mInflater = getLayoutInflater();
        setMenuIv = (RelativeLayout) findViewById(R.id.iv_settings_menu);
        setMenuIv.setOnClickListener(this);
        // 一级页面
        mPageViews = new ArrayList<View>();
        // Pages are inflated with no parent so the pager can attach them itself in
        // instantiateItem.
        mPageViews.add(mInflater.inflate(R.layout.lay_set_carplate, null));

        mPageViews.add(mInflater.inflate(R.layout.lay_set_account, null));

        mPageViews.add(mInflater.inflate(R.layout.lay_set_bill, null));

        mPageViews.add(mInflater.inflate(R.layout.lay_set_taximeter, null));

        mPageViews.add(mInflater.inflate(R.layout.lay_set_protocol, null));

        mPageViews.add(mInflater.inflate(R.layout.lay_set_help, null));

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyPagerAdapter(mPageViews));
        mViewPager.setCurrentItem(mCurrentPage);
        // The listener is set before bottomView is looked up, but it only runs after a page
        // change, by which time bottomView is assigned.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((ImageView) bottomView.getChildAt(position)).setImageResource(R.drawable.set_dot_80);
                ((ImageView) bottomView.getChildAt(mCurrentPage)).setImageResource(R.drawable.set_dot_30);
                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        bottomView = (ViewGroup) findViewById(R.id.lay_bottom_viewpager_group);
        ((ImageView) bottomView.getChildAt(mCurrentPage)).setImageResource(R.drawable.set_dot_80);
    }

    /**
     * Serves the page views built in initView, using each view as its own key object.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyPagerAdapter(List<View> listViews) {
            mListViews = listViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // finds it.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each time a page is instantiated its widgets are looked up again and bound to the
            // current application data, so the fields below point at the latest binding.
            final View currentView = mListViews.get(position);
            final DriverModel driverInfo = application.getDriverInfo();
            ArrayList<TaxiMeterModel> taxiMeterList = application.getTaxiMeterList();
            switch (position) {
            case CURRENT_PAGE_SET_CARPLATE:
                layoutSetTitle = (LinearLayout) currentView.findViewById(R.id.lay_set_title);
                titleText = (TextView) layoutSetTitle.findViewById(R.id.common_title_center);
                nextImage = (ImageView) layoutSetTitle.findViewById(R.id.common_title_right);
                exitImage = (ImageView) layoutSetTitle.findViewById(R.id.common_title_left);
                carPlate = (TextView) currentView.findViewById(R.id.tv_lay_set_carplate);
                driverLicense = (ImageView) currentView.findViewById(R.id.iv_lay_set_license);
                driverQualification = (ImageView) currentView.findViewById(R.id.iv_lay_set_qualification);
                exitImage.setVisibility(View.INVISIBLE);
                titleText.setText(getResources().getString(R.string.modify_title_text));
                // An authenticated driver sees a disabled success icon; otherwise the icon is
                // enabled and opens the registration edit screen.
                if (driverInfo.isAuth()) {
                    nextImage.setImageResource(R.drawable.add_success);
                    nextImage.setEnabled(false);
                } else {
                    nextImage.setImageResource(R.drawable.add_edit);
                    nextImage.setEnabled(true);
                    nextImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SettingDetailActivity.this, ModifyRegisterActivity.class));
                        }
                    });
                }
                carPlate.setText(driverInfo.getCarplate());
                driverLicense.setImageBitmap(driverInfo.getLicenseImage());
                driverQualification.setImageBitmap(driverInfo.getQualificationImage());
                break;
            case CURRENT_PAGE_SET_ACCOUNT:
                name = (TextView) currentView.findViewById(R.id.tv_setting_detail_name);
                bank = (TextView) currentView.findViewById(R.id.tv_setting_detail_bank);
                cardNo = (TextView) currentView.findViewById(R.id.tv_setting_detail_cardno);
                modifyBtn = (Button) currentView.findViewById(R.id.bt_setting_detail_modify);

                // Masks all but the last character of the name: "Lee" becomes "**e". A name of
                // length 0 or 1 leaves the text empty.
                StringBuffer displayName = new StringBuffer("");
                int length = driverInfo.getName().length();
                if (length > 1) {
                    for (int i = 0; i < (length - 1); i++) {
                        displayName.append("*");
                    }
                    displayName.append(driverInfo.getName().substring(length - 1));
                }
                name.setText(displayName.toString());
                bank.setText(driverInfo.getBank());
                // Numbers of four characters or fewer are shown unchanged; longer ones go through
                // Util.hideCardNo.
                cardNo.setText(driverInfo.getCardno().length() > 4 ? Util.hideCardNo(driverInfo.getCardno()) : driverInfo
                        .getCardno());
                modifyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(SettingDetailActivity.this, ModifyBankInfoActivity.class));
                    }
                });
                break;
            case CURRENT_PAGE_SET_BILL:
                billList = (ListView) currentView.findViewById(R.id.lv_set_bill_list);
                billList.setAdapter(mAccountAdapter);
                billList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                        // Position indexes mAccountTree directly because the adapter shows that
                        // list one row per entry.
                        final AccountTreeElement element = mAccountTree.get(position);

                        // An unopened month row is marked expanded at once and its day rows are
                        // requested; if no list arrives the row stays marked, and the next click
                        // takes the collapse branch, which finds no deeper rows to remove.
                        if ((!element.isExpanded()) && element.getLevel() == 0) {
                            element.setExpanded(true);
                            sendGetReceiptDayRequest(element);
                        } else if ((!element.isExpanded()) && element.getLevel() == 1) {
                            element.setExpanded(true);
                            // An unopened day row asks for its receipts, keyed on year, month and
                            // day, and passes itself along so SHOW_RECEIPT_WHAT can insert them
                            // under it.
                            new GetReceiptRequest(new GetReceiptRequestInterface() {

                                @Override
                                public void onGetReceiptResult(boolean isSuccess,
                                        ArrayList<AccountTreeElement> elements) {
                                    if (isSuccess) {
                                        if (null != elements) {
                                            Message msg = mHandler.obtainMessage(SHOW_RECEIPT_WHAT);
                                            msg.obj = new Object[] { element, elements };
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            }, application.getDriverUserId(), element.getYear(), element.getMonth(), element.getDay())
                                    .start();
                        } else if ((!element.isExpanded()) && element.getLevel() == 2) {
                            // Receipt rows are never marked expanded here, so a click always opens
                            // the bill detail for that receipt id.
                            Intent intent = new Intent();
                            intent.putExtra("receiptid", element.getReceiptid());
                            intent.setClass(SettingDetailActivity.this, BillInfoActivity.class);
                            startActivity(intent);
                        } else if (element.isExpanded()) {
                            element.setExpanded(false);
                            // Collects the rows after this one while their level is deeper,
                            // stopping at the first row of the same or a higher level. For
                            // [month0, day1, receipt2, receipt2, day1, month0], clicking the first
                            // month removes the next four rows and stops at the second month.
                            ArrayList<AccountTreeElement> childRows = new ArrayList<AccountTreeElement>();
                            for (int i = position + 1; i < mAccountTree.size(); i++) {
                                if (element.getLevel() < mAccountTree.get(i).getLevel()) {
                                    childRows.add(mAccountTree.get(i));
                                } else {
                                    break;
                                }
                            }
                            mAccountTree.removeAll(childRows);
                            mAccountAdapter.notifyDataSetChanged();
                        }

                    }
                });
                break;
            case CURRENT_PAGE_SET_TAXTMETER:
                taxiMeter = (ListView) currentView.findViewById(R.id.lv_setting_detail_taximeter);
                taxiMeterModifyBtn = (Button) currentView.findViewById(R.id.bt_setting_detail_modify_taximeter);

                // A new adapter is made each time this page is instantiated; onClick reads
                // taxiAdapter, so it uses the adapter of the latest binding.
                taxiAdapter = new TaxiMeterAdapter(SettingDetailActivity.this, taxiMeterList);
                taxiMeter.setAdapter(taxiAdapter);
                taxiAdapter.setListView(taxiMeter);
                // The button is routed to the activity's onClick, which handles it by id.
                taxiMeterModifyBtn.setOnClickListener(SettingDetailActivity.this);
                break;
            case CURRENT_PAGE_SET_PROCOL:
                break;
            case CURRENT_PAGE_SET_USEHELP:
                // All question bitmaps are decoded whenever this page is instantiated, and
                // childList is recreated with every slot null, so answers are decoded again on
                // their first click.
                ArrayList<Bitmap> questionList = new ArrayList<Bitmap>();
                Bitmap questionBm = null;
                for (int i = 0; i < questionDraw.length; i++) {
                    questionBm = BitmapFactory.decodeResource(getResources(), questionDraw[i]);
                    questionList.add(questionBm);
                }
                helpList = questionList;
                childList = new ArrayList[helpList.size()];
                helpExlist = (ExpandableListView) currentView.findViewById(R.id.exlist_set_help);
                helpExlist.setAdapter(mHelpAdapter);
                helpExlist.setOnGroupClickListener(new OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes the click, so the list never toggles a group by
                        // itself; the first click decodes and opens the answer, later clicks
                        // toggle it.
                        if (childList[groupPosition] == null) {
                            addChildHelp(groupPosition);
                        } else {
                            setELVGroup(parent, groupPosition);
                        }
                        return true;
                    }
                });
                break;
            case CURRENT_PAGE_SET_EVALUATE:

                break;
            case CURRENT_PAGE_SET_SERVICE:
                break;
            default:
                break;
            }
            ((ViewPager) container).addView(currentView);
            return currentView;
        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    /**
     * The returned day rows are inserted after the element's row. The request is keyed on the
     * element's year, month and half.
     */
    private void sendGetReceiptDayRequest(final AccountTreeElement element) {
        new GetReceiptDayRequest(new GetReceiptDayRequestInterface() {
            @Override
            public void onGetReceiptDayResult(boolean isSuccess, ArrayList<AccountTreeElement> elements) {
                if (isSuccess) {
                    if (null != elements) {
                        Message msg = mHandler.obtainMessage(SHOW_RECEIPT_DAY_WHAT);
                        // The element travels with the list because the callback carries only the
                        // list; the handler needs the element to find where to insert.
                        msg.obj = new Object[] { element, elements };
                        msg.sendToTarget();
                    }
                }
            }
        }, application.getDriverUserId(), element.getYear(), element.getMonth(), element.getHalf()).start();
    }

    /**
     * Question images are the groups and each group has one child, its answer image, once loaded;
     * until then the group reports no children.
     */
    private class HelpAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList[groupPosition] != null ? childList[groupPosition].get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // A new ImageView is made for every call and convertView is not reused.
            ImageView childView = new ImageView(SettingDetailActivity.this);
            childView.setImageBitmap((Bitmap) getChild(groupPosition, childPosition));
            return childView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose answer was never loaded reports zero children, so expanding it shows
            // nothing.
            return childList[groupPosition] != null ? childList[groupPosition].size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return helpList != null ? helpList.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            // Zero groups until the help page has been instantiated and helpList set.
            return helpList != null ? helpList.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ImageView groupView = new ImageView(SettingDetailActivity.this);
            groupView.setImageBitmap(helpList.get(groupPosition));
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Shows mAccountTree one row per entry, choosing the layout from each element's level.
     */
    public class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAccountTree == null ? 0 : mAccountTree.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mAccountTree != null) {
                AccountTreeElement element = mAccountTree.get(position);
                int level = element.getLevel();
                if (level == 0) {
                    // A fresh row view is inflated on every call rather than reusing convertView.
                    convertView = getLayoutInflater().inflate(R.layout.lay_bill_month_item, null);
                    TextView month = (TextView) convertView.findViewById(R.id.tv_bill_month_date);
                    TextView half = (TextView) convertView.findViewById(R.id.tv_bill_half_date);
                    half.setText(element.getHalf());
                    month.setText(new StringBuilder(String.valueOf(element.getYear())).append("-")
                            .append(element.getMonth()).toString());
                    TextView money = (TextView) convertView.findViewById(R.id.tv_bill_month_count);
                    // The shown total is card plus cash, passed to Util.round with 0 as its second
                    // argument.
                    money.setText(Util.round((element.getCard() + element.getCash()), 0));
                    return convertView;
                } else if (level == 1) {
                    convertView = getLayoutInflater().inflate(R.layout.lay_bill_day_item, null);
                    TextView day = (TextView) convertView.findViewById(R.id.tv_bill_day_date);
                    // The day text is compared exactly with today's day of month as a string, so
                    // on the 5th a row whose day is "5" shows 今天 in orange.
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    if (element.getDay().equals(String.valueOf(today))) {
                        day.setText("今天");
                        day.setTextColor(SettingDetailActivity.this.getResources().getColor(R.color.orange));
                    } else {
                        day.setText(element.getDay());
                    }
                    TextView money = (TextView) convertView.findViewById(R.id.tv_bill_day_money);
                    money.setText(Util.round((element.getCard() + element.getCash()), 0));
                    return convertView;
                } else if (level == 2) {
                    convertView = getLayoutInflater().inflate(R.layout.lay_bill_hour_item, null);
                    TextView hour = (TextView) convertView.findViewById(R.id.tv_bill_hour_date);
                    hour.setText(Util.timeFormat(element.getReceiptDate(), "HH:mm"));
                    TextView money = (TextView) convertView.findViewById(R.id.tv_bill_hour_money);
                    // Receipt rows show their own amount, not the card and cash sum used by month
                    // and day rows.
                    money.setText(Util.round((element.getAmount()), 0));
                    return convertView;
                }
            }
            // Reached only for a level other than 0, 1 or 2, or a null list.
            return null;
        }
    }

    /**
     * Toggles a group whose answer is already loaded; opening it closes all others, so at most one
     * answer is shown.
     */
    private void setELVGroup(ExpandableListView parent, int groupPosition) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
            collapseOtherAllGroup(groupPosition);
        }
    }

    private void addChildHelp(int groupPosition) {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        // Uses the answer image with the same index as the clicked question group.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), answerDraw[groupPosition]);
        list.add(bm);
        childList[groupPosition] = list;
        // The adapter is notified before expandGroup so the list sees the new child count.
        mHelpAdapter.notifyDataSetChanged();
        helpExlist.expandGroup(groupPosition);
        collapseOtherAllGroup(groupPosition);
    }

    private void collapseOtherAllGroup(int groupPosition) {
        // Walks every group and collapses each open one except the given index.
        for (int i = 0; i < mHelpAdapter.getGroupCount(); i++) {
            if (helpExlist.isGroupExpanded(i) && i != groupPosition) {
                helpExlist.collapseGroup(i);
            }
        }
    }

    /**
     * Shows a carpool dialog when the carpool broadcast arrives; choosing to look finishes this
     * activity, and cancelling does nothing.
     */
    private BroadcastReceiver carpoolReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Dialog carpool = new ReceiveCarpoolDialog(SettingDetailActivity.this, R.style.MyDialogStyle,
                    new ReceiveCarpoolCallBack() {

                        @Override
                        public void onLook() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            carpool.show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so each registration is matched, and the
        // dialog only shows while this screen is in front.
        registerReceiver(carpoolReceiver, new IntentFilter("com.rallevik.drver.RECEIVE_CARPOOL"));
        MobclickAgent.onPageStart("SettingDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(carpoolReceiver);
        // Ends the page timing started in onResume, as required once automatic duration tracking
        // is off.
        MobclickAgent.onPageEnd("SettingDetailActivity");
        MobclickAgent.onPause(this);
    }
}
