package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DeviceID;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.PointMoveCmd;
import com.dallalix.platform2mc.struct.PtzCmd;
import com.dallalix.platform2mc.struct.RecPlyCtlInfo;
import com.dallalix.platform2mc.struct.TPeriod;
import com.dallalix.platform2mc.struct.TRecordInfo;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;
import com.dallalix.platform2mc.utils.PreviewTouchListener;
import com.recode.slidingmenu.lib.SlidingMenu;
import com.recode.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LivePreviewFragment extends BaseFragment implements PreviewTouchListener.PreviewTouchListenerInterface,
        LivePreviewContainer.WindowInterface, View.OnClickListener {
    
    private static final String TAG = "[IPhoenix][LivePreviewFragment]";
    public static final int MSG_CREATE_REC_TASK = 8;
    public static final int MSG_LOAD_REC_INFO = 7;
    public static final int MSG_RESTART_RECORD_PLAY = 4;
    public static final int MSG_START_RECORD_PLAY = 3;
    public static final int MSG_PAUSE_RECORD_PLAY = 6;
    public static final int MSG_SDK_EVENT_CALLBACK_SEARCHREC = 5;
    public static final int MSG_RETRY_RECORD_PLAY = 9;
    public static final int MSG_SDK_EVENT_MVCPLAYDISCONNECTED = 10;

    public static int MAX_RECORD_NUM = 1000;
    private static final int MSG_DISAPPEAR_TOOLBAR_LANDSCAPE = 0;
    private static final int MSG_DELAY_TO_SET_TIMELINE = 1;
    private static final int MSG_REFRESH_TIMELINE = 2;
    private PreviewTouchListener mPreviewTouchListener = null;
    private Handler mActivityHandler;
    private View mToolBarPortrait = null;
    private View mToolLandscape = null;
    private boolean mIsLandScape = false;
    public static LivePreviewContainer[] mContainers = new LivePreviewContainer[4];
    private static final int NULL_WINDOW = -1;
    public static int mFullContainer = NULL_WINDOW;
    private View mGestureArea;
    private static int mGestureAreaHeight = 0;
    public static FrameLayout mDeleteBar;
    public static TextView mDeleteBarBackground;
    public ImageView mDragView;
    public ImageView mDragViewBg;
    private ImageView mDeleteBarIcon;
    public int mSelectIndex = 0;
    private static LinearLayout mPageIndicatorGroup;
    public static int mPage = 0;
    public static int mCurrentIndicatorNum = 1;
    public static boolean bScreenOrientationChanged = false;
    public static boolean bDelayToSetTimeLine = false;
    public static long mLastOrientationChangeTime = 0;
    private Context mContext;
    private int mMaxIndicateNum = 0;
    public boolean bPtzModeOn = false;
    private FrameLayout mLiveSecondToolBar;
    private FrameLayout mLiveSecondToolRecord;
    private LinearLayout mSecondToolResolution;
    private LinearLayout mSecondToolPTZ;
    private LinearLayout mSecondToolNormal;
    private FrameLayout mFunctionButtonNormal;
    private FrameLayout mFunctionButtonRecord;
    private View mGroup1;

    private View mGroup2;
    
    public TimeLineView mTimeLineView;
    public View mView;
    private TextView titleBar;
    public static boolean bAllowSingleTap = true;
    private ImageView liveAudioButton;
    private ImageView recAudioButton;
    private TextView title;
    private ImageView recordStartPauseButton;
    private TPeriod mTPeriod;
    private Handler mTimeLineHandler;
    private ImageView recTypeButton;
    public static int bGetRecordSucceed = -1;
    DateObject tmpObj;

    public void setActivityHandler(Handler activityHandler) {
        mActivityHandler = activityHandler;
    }

    public void setTimeLineHandler(Handler handler) {
        mTimeLineHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Constant.mCuSdk.SetLivePreviewFragmentCtx(this);
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    private boolean m_e_Enlargement = false;
    private boolean mCreateRecordTask = false;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogEx.d(1, TAG, "Handler Message = " + msg.what);
            switch (msg.what) {
            case MSG_DISAPPEAR_TOOLBAR_LANDSCAPE:
                if (mIsLandScape) {
                }
                break;
            case MSG_REFRESH_TIMELINE:
                mTimeLineView.invalidate();
                break;
            case MSG_SDK_EVENT_CALLBACK_SEARCHREC:
                int success = msg.arg1;
                checkRecPreloadStatus(success);
                break;
            case MSG_RETRY_RECORD_PLAY:
                if (Constant.taskId != -1) {
                    stopRecordPlay(false);
                    startRecordPlay(Constant.taskId, mTimeLineView.getDateObject());
                }
                break;
            case MSG_CREATE_REC_TASK:
                createRecordTask((DateObject) msg.obj);
                break;
            case MSG_RESTART_RECORD_PLAY:
                restartRecordPlayWithTimeLineSlide((DateObject) msg.obj);
                break;
            case MSG_PAUSE_RECORD_PLAY:
                pauseRecordPlay();
                break;
            case MSG_LOAD_REC_INFO:
                preLoadRecord(msg.arg1, msg.arg2);
                break;
            case MSG_SDK_EVENT_MVCPLAYDISCONNECTED:{
                int playId = msg.arg1;
                int errorCode = msg.arg2;
                String vsName = null;
                for (int i = 0; i < mContainers.length; i++) {
                    LivePreviewContainer container = mContainers[i];
                    if (container.getPlayId() == playId) {
                        vsName = container.deviceName;
                        container.onDeviceOffline();
                    }
                }
                LogEx.d(1, TAG, "MSG_SDK_EVENT_MVCPLAYDISCONNECTED"+" PlayId:"+playId+", errorCode: "+errorCode+", vsName: "+vsName);
                break;
            }
            default:
                break;
            }
        }
    };
    
    private void checkRecPreloadStatus(int success) {
        LogEx.d(1, TAG,  "Search Record Info Success = " + (success == 0));
        if (!mHandler.hasMessages(MSG_LOAD_REC_INFO)) {
            if (success == 0) {// search rec Info succeed
                ArrayList<TPeriod> recordInfo = new ArrayList<TPeriod>();
                int threadTaskId = Constant.taskId;
                int threadEndTime = mTPeriod.m_dwEndTime;
                int errorCode[] = { 0 };
                boolean isContinue = true;
                TRecordInfo mTRecordInfo = new TRecordInfo();
                boolean bFirstGet = true;
                int startTime = 0;
                LogEx.d(1, TAG,  "createRecordTask() : threadEndTime = " + threadEndTime);
                int recordNum = 0;
                while (isContinue) {
                    if (bFirstGet) {
                        startTime = mTPeriod.m_dwStartTime;
                    } else {
                        startTime = mTRecordInfo.m_RecPeriod.m_dwEndTime;
                    }
                    bFirstGet = false;
                    LogEx.d(2, TAG, "GetRecoedNext(): TaskId = " + threadTaskId + ", StartTime = " +startTime);
                    isContinue = Constant.mCuSdk.GetRecordNext(threadTaskId, startTime, mTRecordInfo, errorCode);
                    if (isContinue && mTRecordInfo != null
                            && mTRecordInfo.m_RecPeriod != null
                            && threadEndTime > mTRecordInfo.m_RecPeriod.m_dwEndTime) {
                        recordNum++;
                        TPeriod tPeriod = new TPeriod();
                        tPeriod.m_dwStartTime = mTRecordInfo.m_RecPeriod.m_dwStartTime;
                        tPeriod.m_dwEndTime = mTRecordInfo.m_RecPeriod.m_dwEndTime;
                        recordInfo.add(tPeriod);
                    } else {
                        if (recordNum > 0) {
                            mTimeLineView
                                    .setRecordData(recordInfo
                                            .toArray(new TPeriod[recordInfo
                                                    .size()]));
                            mTimeLineView.refresh();
                            LogEx.d(1, TAG, "mCreateRecordTask = " + mCreateRecordTask);
                            if (mCreateRecordTask) {
                                mCreateRecordTask = false;
                                startRecordPlay(threadTaskId, mTimeLineView.getDateObject());
                            }
                        }
                        return;
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.search_record_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_DISAPPEAR_TOOLBAR_LANDSCAPE);
    }

    private void updateTitle(View rootView) {
        TextView titleLeftBtn = (TextView) rootView.findViewById(R.id.title_left_button);
        titleLeftBtn.setBackgroundResource(R.drawable.navigation_button);
        TextView titleRightBtn = (TextView) rootView.findViewById(R.id.title_right_button);
        titleRightBtn.setBackgroundResource(R.drawable.device_list_button);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText(R.string.live_preview_title);
        titleBar = title;
           titleRightBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mActivityHandler.sendEmptyMessage(Constant.MSG_UI_GOTO_DEVICE_LIST);
                }
            });
           titleLeftBtn.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                mActivityHandler.sendEmptyMessage(Constant.MSG_UI_GOTO_NAVIGATION);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPreviewTouchListener = new PreviewTouchListener(getActivity());
        mPreviewTouchListener.setPreviewTouchListenerInterface(this);
        mPreviewTouchListener.setFragment(this);
        View view = inflater.inflate(R.layout.fragment_livepreview, container, false);
        mView = view;
        updateTitle(view);

        mToolBarPortrait = view.findViewById(R.id.preview_toolbar_portrait);
        mToolLandscape = view.findViewById(R.id.preview_toolbar_landscape);

        mGestureArea = view.findViewById(R.id.gesture_area);
        mGestureArea.setOnTouchListener(mPreviewTouchListener);

        mPageIndicatorGroup = (LinearLayout)view.findViewById(R.id.page_indicator);

        mDeleteBar = (FrameLayout) view.findViewById(R.id.drag_delete_bar);
        mDeleteBarBackground = (TextView)view.findViewById(R.id.delete_bar_background);
        mDeleteBarIcon = (ImageView)view.findViewById(R.id.delete_bar_icon);
        mDragView = (ImageView) view.findViewById(R.id.dragView);
        mDragViewBg = (ImageView) view.findViewById(R.id.dragViewBg);

        ViewGroup.LayoutParams laParamsDragView = mDragView.getLayoutParams();
        laParamsDragView.width = 0;
        laParamsDragView.height = 0;
        mDragView.setLayoutParams(laParamsDragView);
        mLiveSecondToolBar = (FrameLayout) view.findViewById(R.id.live_second_tool_bar);
        mLiveSecondToolRecord = (FrameLayout) view.findViewById(R.id.live_second_tool_record);
        mFunctionButtonNormal = (FrameLayout) view.findViewById(R.id.function_button_normal);
        mFunctionButtonRecord = (FrameLayout) view.findViewById(R.id.function_button_record);
        mTimeLineView = (TimeLineView) view.findViewById(R.id.timelineview);
        mTimeLineView.setHandler(mHandler);

        mContainers[0] = (LivePreviewContainer) view.findViewById(R.id.window_1);
        mContainers[0].setUIIndex(0);
        mContainers[0].setWindowInterface(this);
        mContainers[1] = (LivePreviewContainer) view.findViewById(R.id.window_2);
        mContainers[1].setUIIndex(1);
        mContainers[1].setWindowInterface(this);
        mContainers[2] = (LivePreviewContainer) view.findViewById(R.id.window_3);
        mContainers[2].setUIIndex(2);
        mContainers[2].setWindowInterface(this);
        mContainers[3] = (LivePreviewContainer) view.findViewById(R.id.window_4);
        mContainers[3].setUIIndex(3);
        mContainers[3].setWindowInterface(this);

        mContainers[0].setOnTouchListener(mPreviewTouchListener);
        mContainers[1].setOnTouchListener(mPreviewTouchListener);
        mContainers[2].setOnTouchListener(mPreviewTouchListener);
        mContainers[3].setOnTouchListener(mPreviewTouchListener);

        SlidingFragmentActivity activity = (SlidingFragmentActivity) getActivity();
        for (int i = 0; i < 4; i++) {
            mContainers[i].setFragment(this);
        }

        liveAudioButton = (ImageView) view.findViewById(R.id.volumn);
        recAudioButton = (ImageView) view.findViewById(R.id.record_review_voice);
        recordStartPauseButton = (ImageView) view.findViewById(R.id.record_review_start_pause);
        recTypeButton = (ImageView) view.findViewById(R.id.record_type);
        recTypeButton.setOnClickListener(this);
        final SharedPreferences preferences = getActivity().getSharedPreferences(
                "iPhoenix", Context.MODE_PRIVATE);
        Constant.recType = preferences.getInt("RecType", Constant.REC_TYPE_DEVICE);
        if (Constant.recType == Constant.REC_TYPE_PLATFORM) {
            recTypeButton.setImageResource(R.drawable.style_record_type_platform);
        } else {
            recTypeButton.setImageResource(R.drawable.style_record_type_device);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        view.findViewById(R.id.capture).setOnClickListener(this);
        view.findViewById(R.id.e_enlargement).setOnClickListener(this);
        view.findViewById(R.id.recorder).setOnClickListener(this);
        view.findViewById(R.id.resolution).setOnClickListener(this);
        view.findViewById(R.id.alarm).setOnClickListener(this);
        view.findViewById(R.id.volumn).setOnClickListener(this);
        view.findViewById(R.id.ptz).setOnClickListener(this);
        view.findViewById(R.id.record_review).setOnClickListener(this);

        view.findViewById(R.id.zoom_in).setOnClickListener(this);
        view.findViewById(R.id.zoom_out).setOnClickListener(this);

        view.findViewById(R.id.live_resolution_normal).setOnClickListener(this);
        view.findViewById(R.id.live_resolution_better).setOnClickListener(this);

        view.findViewById(R.id.full_screen).setOnClickListener(this);
        view.findViewById(R.id.multi_screen).setOnClickListener(this);
        view.findViewById(R.id.remove_all_vs).setOnClickListener(this);

        view.findViewById(R.id.record_review_capture).setOnClickListener(this);
        view.findViewById(R.id.record_review_close).setOnClickListener(this);
        view.findViewById(R.id.record_review_start_pause).setOnClickListener(this);
        view.findViewById(R.id.record_review_voice).setOnClickListener(this);
        view.findViewById(R.id.record_review_record).setOnClickListener(this);
        if (mFullContainer != NULL_WINDOW) {
            mSelectIndex = mFullContainer;
        }
        for (LivePreviewContainer previewContainer : mContainers) {
            previewContainer.setSelected(false);
        }
        mContainers[mSelectIndex].setSelected(true);

        mSecondToolNormal = (LinearLayout) view.findViewById(R.id.live_second_tool_normal);
        mSecondToolResolution = (LinearLayout) view.findViewById(R.id.live_second_tool_resolution);
        mSecondToolPTZ = (LinearLayout) view.findViewById(R.id.live_second_tool_ptz);

        mGroup1 = view.findViewById(R.id.window_group_1);
        mGroup2 = view.findViewById(R.id.window_group_2);
        return view;
    }

    public void setDeleteBarBackground(int type) {
        int red = getResources().getColor(R.color.red);
        int green = getResources().getColor(R.color.green);
        if (type == 0) {// drag window
            mDeleteBarBackground.setBackgroundColor(Color.argb(200, 0, 153,
                    51));
            mDeleteBarIcon.setImageResource(R.drawable.liveperview_delete_off);
        } else {// drop window
            mDeleteBarBackground.setBackgroundColor(Color.argb(200, 255, 0,
                    0));
            mDeleteBarIcon.setImageResource(R.drawable.liveperview_delete_on);
        }
    }

    public static void updateWindowState() {
        if (mFullContainer == NULL_WINDOW) {
            for (int i = 0; i < mContainers.length; i++) {
                mContainers[i].setDeviceInfo(mPage * 4 + i);
                mContainers[i].updateRecordingIcon();
            }
        } else {
            for (int i = 0; i < mContainers.length; i++) {
                if (i == mFullContainer) {
                    mContainers[i].setDeviceInfo(mPage * 4 + i);
                    mContainers[i].setSelected(true);
                } else {
                    mContainers[i].setDeviceInfo(mPage * 4 + i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainers[i]
                            .getLayoutParams();
                    lp.height = 1;
                    lp.width = 1;
                    mContainers[i].setLayoutParams(lp);
                    mContainers[i].setSelected(false);
                    mPageIndicatorGroup.setVisibility(View.INVISIBLE);
                }
                mContainers[i].updateRecordingIcon();
            }
        }
    }

    public void clearFullScreen(){
        mFullContainer = NULL_WINDOW;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (Constant.sRecordReviewOn) {
            mTimeLineView.refreshDelay();
            updateWindowState();
        } else {
            updateWindowState();
            updatePageIndicator();
            reLayout();
        }

    }

    public void reBack() {
        if (!Constant.sRecordReviewOn) {
            updateWindowState();
            updatePageIndicator();
        }
        reLayout();
    }

    public void reLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mIsLandScape) {
                return;
            }
            bScreenOrientationChanged = true;
            mLastOrientationChangeTime = System.currentTimeMillis();
            // 设置全屏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 隐藏标题栏
            getView().findViewById(R.id.title_bar).setVisibility(View.GONE);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGestureArea
                    .getLayoutParams();
            lp.topMargin = 0;
            mGestureArea.setLayoutParams(lp);

            if(mActivityHandler!=null){
                mActivityHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
            }
            mIsLandScape = true;
            
            mHandler.removeMessages(MSG_DISAPPEAR_TOOLBAR_LANDSCAPE);
            mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_TOOLBAR_LANDSCAPE, 2000);
            if (MainActivity.screenWidth < MainActivity.screenHeight) {
                MainActivity.screenWidth += MainActivity.screenHeight;
                MainActivity.screenHeight = MainActivity.screenWidth - MainActivity.screenHeight;
                MainActivity.screenWidth -= MainActivity.screenHeight;
            }
            if (Constant.sRecordReviewOn) {
                mTimeLineView.refreshDelay();
            } else {
                mToolBarPortrait.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!mIsLandScape) {
                return;
            }
            bScreenOrientationChanged = true;
            mLastOrientationChangeTime = System.currentTimeMillis();
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            final WindowManager.LayoutParams attrs = getActivity().getWindow()
                    .getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);

            getView().findViewById(R.id.title_bar).setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGestureArea
                    .getLayoutParams();
            lp.topMargin = (int) getActivity().getResources().getDimension(
                    R.dimen.gesture_area_height);
            mGestureArea.setLayoutParams(lp);
            mToolLandscape.setVisibility(View.GONE);
            mIsLandScape = false;
            if (MainActivity.screenWidth > MainActivity.screenHeight) {
                MainActivity.screenWidth += MainActivity.screenHeight;
                MainActivity.screenHeight = MainActivity.screenWidth - MainActivity.screenHeight;
                MainActivity.screenWidth -= MainActivity.screenHeight;
            }
            
            if (Constant.sRecordReviewOn) {
                mFunctionButtonRecord.setVisibility(View.VISIBLE);
                mLiveSecondToolRecord.setVisibility(View.VISIBLE);
                if (Constant.recPlayId != -1) {
                    mTimeLineView.refreshDelay();
                }
            } else {
                mToolBarPortrait.setVisibility(View.VISIBLE);
            }
        }

        updatePageIndicator();
    }

    private void resetWindow() {
        bAllowSingleTap = true;
        mPreviewTouchListener.reset();
        mDragViewBg.setBackgroundColor(getResources().getColor(
                R.color.live_window_normal));

        mDragViewBg.setVisibility(View.GONE);
        mDragView.setImageBitmap(null);
        mDragView.setVisibility(View.GONE);
        for (int i = 0; i < 4; i++) {
            mContainers[i].setVisibility(View.VISIBLE);
        }
        mDeleteBar.setVisibility(View.GONE);
        setDeleteBarBackground(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Enter onConfigurationChanged() : newConfig = " + newConfig);
        reLayout();
        if (!Constant.sRecordReviewOn) {
            // 恢复拖拽状态
            resetWindow();
            if (mFullContainer != NULL_WINDOW) {
                LivePreviewContainer v = mContainers[mFullContainer];
                for (int i = 0; i < mContainers.length; i++) {
                    if (!mContainers[i].equals(v)) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainers[i]
                                .getLayoutParams();
                        lp.height = 1;
                        lp.width = 1;
                        mContainers[i].setLayoutParams(lp);
                    } else {
                        v.setVisibility(View.VISIBLE);
                        if (mContainers[i].getPlayId() != -1) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainers[i]
                                    .getLayoutParams();
                            lp.height = -1;
                            lp.width = -1;
                            mContainers[i].setLayoutParams(lp);
                        }
                    }
                }
                mPageIndicatorGroup.setVisibility(View.INVISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    private void gotoFullScreen(LivePreviewContainer v, boolean anim) {
        if (v == null) {
            return;
        }

        if (mFullContainer != NULL_WINDOW) {
            if (mContainers[mFullContainer].equals(v)) {
                return;
            }
        } 

        for (int i = 0; i < mContainers.length; i++) {
            if (!mContainers[i].equals(v)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainers[i]
                        .getLayoutParams();
                lp.height = 1;
                lp.width = 1;
                mContainers[i].setLayoutParams(lp);
            } else {
                v.setVisibility(View.VISIBLE);
                if (mContainers[i].getPlayId() != -1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    lp.height = -1;
                    lp.width = -1;
                    v.setLayoutParams(lp);
                }
                
                mFullContainer = i;
            }
        }
        if (mFullContainer < 2) {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroup2.getLayoutParams();
            lp.height = 1;
            lp.width = 2;
            lp.weight = 0;
            mGroup2.setLayoutParams(lp);

        } else {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroup1.getLayoutParams();
            lp.height = 1;
            lp.width = 2;
            lp.weight = 0;
            mGroup1.setLayoutParams(lp);
        }
        mPageIndicatorGroup.setVisibility(View.INVISIBLE);
    }

    private void gotoMultiScreen() {
        
        
        LinearLayout.LayoutParams lpt = (LinearLayout.LayoutParams) mGroup1
                .getLayoutParams();
        lpt.height = -1;
        lpt.width = -1;
        lpt.weight = 1.0f;
        mGroup1.setLayoutParams(lpt);
        LinearLayout.LayoutParams lpt1 = (LinearLayout.LayoutParams) mGroup2
                .getLayoutParams();
        lpt1.height = -1;
        lpt1.width = -1;
        lpt1.weight = 1.0f;
        mGroup2.setLayoutParams(lpt1);
        for (int i = 0; i < mContainers.length; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainers[i]
                    .getLayoutParams();
            lp.height = -1;
            lp.width = -1;
            lp.weight = 1.0f;
            mContainers[i].setLayoutParams(lp);
            if (mContainers[i].getPlayId() != -1) {
                mContainers[i].mSurfaceView.setVisibility(View.VISIBLE);
            }
        }
        mPageIndicatorGroup.setVisibility(View.VISIBLE);
        mFullContainer = NULL_WINDOW;

        if (mActiveButton!=null && mActiveButton.getId() == R.id.resolution) {
            ((ImageView)mActiveButton).setImageResource(R.drawable.style_resolution);
        }
        if (mActiveButton!=null && mActiveButton.getId() == R.id.ptz) {
            ((ImageView)mActiveButton).setImageResource(R.drawable.style_ptz);
        }
        mSecondToolResolution.setVisibility(View.INVISIBLE);
        mSecondToolPTZ.setVisibility(View.INVISIBLE);
        mSecondToolNormal.setVisibility(View.VISIBLE);
        
        bPtzModeOn = false;
    }

    public void updatePageIndicator() {
        mMaxIndicateNum = Constant.MAX_VIDEO_SOURCE / 4;

        if(!Constant.sRecordReviewOn && mFullContainer==NULL_WINDOW){
            mPageIndicatorGroup.setVisibility(View.VISIBLE);
        }else{
            mPageIndicatorGroup.setVisibility(View.INVISIBLE);
        }
        
        if (!mIsLandScape) {
            final Display mDisplay;
            int W, H;
            try {
                mDisplay = getActivity().getWindowManager().getDefaultDisplay();
                W = mDisplay.getWidth();
                H = mDisplay.getHeight();
            } catch (NullPointerException e) {
                return;
            }

            Log.d(TAG, "updatePageIndicator() : W = " + W + ", H = " + H);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPageIndicatorGroup
                    .getLayoutParams();
            lp.topMargin = W
                    + (int) getActivity().getResources().getDimension(R.dimen.title_bar_height)
                    + Constant.dip2px(getActivity(), 10);
            mPageIndicatorGroup.setLayoutParams(lp);
    
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int num = mCurrentIndicatorNum;
            mPageIndicatorGroup.removeAllViews();
            if (mPageIndicatorGroup.getChildCount() > 0) {
                for (int i = 0; i < num; i++) {
                    ImageView iv = (ImageView) mPageIndicatorGroup
                            .getChildAt(i).findViewById(R.id.indicator_image);
                    if (i == mPage) {
                        iv.setBackgroundResource(R.drawable.live_indicator_current); // 选中状态
                    } else {
                        iv.setBackgroundResource(R.drawable.live_indicator_normal);// 非选中状态
                    }
                }
            } else {
                for (int i = 0; i < num; i++) {
                    LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.indicator_item, null);
                    ImageView iv = (ImageView) ll.findViewById(R.id.indicator_image);
                    if (i == mPage) {
                        iv.setBackgroundResource(R.drawable.live_indicator_current); // 选中状态
                    } else {
                        iv.setBackgroundResource(R.drawable.live_indicator_normal);// 非选中状态
                    }
                    if (i != 0) {
                        LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        item_lp.leftMargin = Constant.dip2px(getActivity(), 10);
                        mPageIndicatorGroup.addView(ll, item_lp);
                    } else {
                        mPageIndicatorGroup.addView(ll);
                    }
                }
            }
        }
    }

    @Override
    public void onFlingUp() {
        if (bPtzModeOn) {
            sendPtzCommand(2);
        }
    }

    @Override
    public void onFlingDown() {
        if (bPtzModeOn) {
            sendPtzCommand(3);
        }
    }

    @Override
    public void onFlingLeft() {
        if (bPtzModeOn) {
            sendPtzCommand(0);
        } else {
            if (mFullContainer == NULL_WINDOW) {
                if (mPage < (mCurrentIndicatorNum - 1)) {
                    int[] errCode = { 0 };
                    for (int i = 0; i < 4; i++) {
                        if (mContainers[i].getPlayId() != -1) {
                            mContainers[i].stopRealPlay();
    
                        }
                        Constant.sSelectedDevices[mPage * 4 + i].playId = -1;
                    }
                    mPage++;
                    updateWindowState();
                    updatePageIndicator();
                }
            }
        }
    }

    @Override
    public void onFlingRight() {
        Log.d(TAG, "onFlingRight() : bPtzModeOn = " + bPtzModeOn);
        if (bPtzModeOn) {
            sendPtzCommand(1);
        } else {
            if (mFullContainer == NULL_WINDOW) {
                if (mPage > 0) {
                    int[] errCode = { 0 };
                    for (int i = 0; i < 4; i++) {
                        if (mContainers[i].getPlayId() != -1) {
                            mContainers[i].stopRealPlay();
                        }
                        Constant.sSelectedDevices[mPage * 4 + i].playId = -1;
                    }
                    mPage--;
                    updateWindowState();
                    updatePageIndicator();
                }
            }
        }
    }

    public void sendPtzCommand(int ptzCommandType){
        if (mContainers[mSelectIndex].getPlayId() != -1) {
            DeviceID mDeviceID = new DeviceID();
            DevChn mDevChn = new DevChn();
            PtzCmd mPtzCmd = new PtzCmd();
            mPtzCmd.m_emPtzCmd = ptzCommandType;
            mPtzCmd.m_wPtzRange = (short) Constant.ptzStep;
            int deviceIndex = mContainers[mSelectIndex].mVideoIndex;
            DeviceInfo di = Constant.sSelectedDevices[deviceIndex].getVideoSrcInfoSDK();
            mDevChn.deviceID = di.deviceID;
            mDevChn.domainID = di.domainID;
            mDevChn.nSrc = (short) Constant.sSelectedDevices[deviceIndex].mChannel;
            mDevChn.nChn = (short) Constant.sSelectedDevices[deviceIndex].mChannel;

            Constant.sendPtzCommand(mDevChn, mPtzCmd);
        }
    }

    public void setPointMoveControl(short x, short y, int screenWidth, int screenHeight) {
        if (mContainers[mSelectIndex].getPlayId() != -1) {
            DeviceID mDeviceID = new DeviceID();
            DevChn mDevChn = new DevChn();
            PointMoveCmd mPointMoveCmd = new PointMoveCmd();
            mPointMoveCmd.m_wPosX = x;
            mPointMoveCmd.m_wPosY = y;
            mPointMoveCmd.m_wScreenWidth = (short) screenWidth;
            mPointMoveCmd.m_wScreenHeight = (short) screenHeight;
            int deviceIndex = mContainers[mSelectIndex].mVideoIndex;
            DeviceInfo di = Constant.sSelectedDevices[deviceIndex].getVideoSrcInfoSDK();
            mDevChn.deviceID = di.deviceID;
            mDevChn.domainID = di.domainID;
            mDevChn.nSrc = (short) Constant.sSelectedDevices[deviceIndex].mChannel;
            mDevChn.nChn = (short) Constant.sSelectedDevices[deviceIndex].mChannel;

            Constant.setPointMoveControl(mDevChn, mPointMoveCmd);
        }
    }

    @Override
    public void onAddVideoSource(int uiIndex, int videoIndex) {

        mHandler.removeMessages(MSG_DISAPPEAR_TOOLBAR_LANDSCAPE);

        Message msg = mActivityHandler.obtainMessage(Constant.MSG_UI_SELECT_ONE_VIDEO_SOURCE, videoIndex,
                0);
        mActivityHandler.sendMessage(msg);

        for (LivePreviewContainer lpc : mContainers) {
            lpc.setSelected(false);
        }
        mContainers[uiIndex].setSelected(true);
    
        mSelectIndex = uiIndex;    
    }

    
    public int getTouchedViewId(int rawX, int rawY) {
        int index=0;
        if(mFullContainer!=NULL_WINDOW){
            index = mFullContainer;
        }else {
            int width = mGestureArea.getMeasuredWidth();
            int height = mGestureArea.getMeasuredHeight();
            int x=rawX;
            int y=rawY;
            int[] location=new int[2];
            titleBar.getLocationOnScreen(location);
            
            int[] location2=new int[2];
            mGestureArea.getLocationOnScreen(location2);
            y=y-location2[1];
            
            if(x<width/2&&y<height/2){
                index=0;
            }else if(x>width/2&&y<height/2){
                index=1;
            }else if(x<width/2&&y>height/2){
                index=2;
            }else if(x>width/2&&y>height/2){
                index=3;
            }
        }
        return index;
    }
    
    @Override
    public void onSingleTapConfirmed(int rawX, int rawY) {
        if (!bAllowSingleTap) {
        }
        
        	if(Constant.sRecordReviewOn){
        	    if(mIsLandScape)
        	    {
        	        if(mLiveSecondToolRecord.getVisibility()!=View.GONE){
        	            mLiveSecondToolRecord.setVisibility(View.GONE);
        	            mFunctionButtonRecord.setVisibility(View.GONE);
        	        }else{
        	            mLiveSecondToolRecord.setVisibility(View.VISIBLE);
        	            mFunctionButtonRecord.setVisibility(View.VISIBLE);
        	        }
        	        
        	    }
        	}else{
        	    int width = mGestureArea.getMeasuredWidth();
                int height = mGestureArea.getMeasuredHeight();
                int x=rawX;
                int y=rawY;
                Log.d(TAG, "onSingleTapConfirmed() : width = " + width+", height = "+height+", x = "+x+", y = "+y);
                int[] location=new int[2];
                titleBar.getLocationOnScreen(location);
                int index=getTouchedViewId(x, y);
                if(mFullContainer==NULL_WINDOW){

                    for (LivePreviewContainer container : mContainers) {
                        container.setSelected(false);
                    }
                    mContainers[index].setSelected(true);
                
                    mSelectIndex = index;
                    TextView buttonBetter = (TextView) mView
                            .findViewById(R.id.live_resolution_better);
                    TextView buttonNormal = (TextView) mView
                            .findViewById(R.id.live_resolution_normal);
                    int currentIndex = mPage*4+mSelectIndex;
                    if (Constant.sSelectedDevices[currentIndex].resolution == Constant.RESOLUTION_BETTER) {
                        buttonBetter.setTextColor(mContext.getResources().getColor(R.color.blue));
                        buttonNormal.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        buttonNormal.setTextColor(mContext.getResources().getColor(R.color.blue));
                        buttonBetter.setTextColor(mContext.getResources().getColor(R.color.white));
                    }
                } 
                mHandler.removeMessages(MSG_DISAPPEAR_TOOLBAR_LANDSCAPE);
        	}
    }

    @Override
    public void onDoubleTap(int rawX, int rawY) {
        if (!Constant.sRecordReviewOn) {
            int x = rawX;
            int y = rawY;
            int index=getTouchedViewId(x, y);
            
            if (mFullContainer != NULL_WINDOW) {
                if(!bPtzModeOn)
                {
                    gotoMultiScreen();
                }
            } else {
                for (LivePreviewContainer container : mContainers) {
                    container.setSelected(false);
                }
    
                mContainers[index].setSelected(true);
                mSelectIndex = index;
                gotoFullScreen(mContainers[index], true);
            }
            
        
            TextView buttonBetter = (TextView) mView
                    .findViewById(R.id.live_resolution_better);
            TextView buttonNormal = (TextView) mView
                    .findViewById(R.id.live_resolution_normal);
            int currentIndex = mPage*4+mSelectIndex;
            if (Constant.sSelectedDevices[currentIndex].resolution == Constant.RESOLUTION_BETTER) {
                buttonBetter.setTextColor(getResources().getColor(R.color.blue));
                buttonNormal.setTextColor(getResources().getColor(R.color.white));
            } else {
                buttonNormal.setTextColor(getResources().getColor(R.color.blue));
                buttonBetter.setTextColor(getResources().getColor(R.color.white));
            }
       
        }
    }

    private View mActiveButton=null;

    private String getFileNameForTime(String fileType) {
        long time = System.currentTimeMillis();
        Calendar mCalendar= Calendar.getInstance();    //得到日历
        mCalendar.setTimeInMillis(time);//把当前时间赋给日历
        int year = mCalendar.get(Calendar.YEAR);     //获取年
        int month = 1 + mCalendar.get(Calendar.MONTH); //获取月
        int day = mCalendar.get(Calendar.DATE);   //获取日
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);  //获取时
        int minute = mCalendar.get(Calendar.MINUTE);     //分
        int sec = mCalendar.get(Calendar.SECOND);      //秒
        String str = Constant.checkSDCardPath() + "/DCIM/Camera/" + Constant.formatDataTime(String.valueOf(year))+Constant.formatDataTime(String.valueOf(month)) + Constant.formatDataTime(String.valueOf(day)) + Constant.formatDataTime(String.valueOf(hour))+Constant.formatDataTime(String.valueOf(minute))+Constant.formatDataTime(String.valueOf(sec)) + fileType;
        return str;
        
    }

    public String SDPath = "";
    public String SDRecPath = "";
    public boolean isCaptureClicked = false;

    public String getTempBitmap() throws IOException {
        String tmpSDPath = Constant.checkSDCardPath() + "/DCIM/Camera/tempCapture.jpg";
        String filePath = Constant.checkSDCardPath() + "/DCIM/Camera/";
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdir();
        }

        int id = mContainers[mSelectIndex].getPlayId();
        
        boolean result = Constant.mCuSdk.SaveSnapshot(id, tmpSDPath, Constant.SNAP_JPG);
        if (result) {
            SDPath = tmpSDPath;
        }
        return result ? SDPath : "";
    }

    private boolean doCapture(int captureType) throws IOException {
    
        if(!Constant.checkSDCard(getActivity())){
            return false;
        }
        String tmpSDPath = getFileNameForTime(".jpg");

        String filePath = Constant.checkSDCardPath() + "/DCIM/Camera/";
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdir();
        }
        
        int id=0;
        if(captureType ==Constant.LIVE_CAPTURE){
        	id = mContainers[mSelectIndex].getPlayId();
        }else if(captureType ==Constant.REC_CAPTURE){
            id=Constant.recPlayId; 
        }
        
        boolean result = Constant.mCuSdk.SaveSnapshot(id, tmpSDPath, Constant.SNAP_JPG);
        if (result) {
            SDPath = tmpSDPath;
        }
        return result;
    }

    public void restoreStartButton() {
        Constant.isRecPlaying = false;
        recordStartPauseButton.setImageResource(R.drawable.style_record_review_start);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.full_screen:
            gotoFullScreen(mContainers[mSelectIndex], true);
            break;

        case R.id.multi_screen:
            gotoMultiScreen();
            break;

        case R.id.remove_all_vs:
            removeAll(getActivity());
            break;

        case R.id.zoom_in:
            sendPtzCommand(9);
            break;

        case R.id.zoom_out:
            sendPtzCommand(10);
            break;

        case R.id.live_resolution_better:
            int currentIndex = mPage*4+mSelectIndex;
            if (Constant.sSelectedDevices[currentIndex].resolution != Constant.RESOLUTION_BETTER) {
                TextView button = (TextView) v;
                TextView buttonOther = (TextView) mView.findViewById(R.id.live_resolution_normal);
                button.setTextColor(getResources().getColor(R.color.blue));
                buttonOther.setTextColor(getResources().getColor(R.color.white));
                Constant.mCuSdk.SetHighDefinitionValue(Constant.RESOLUTION_BETTER);
                Constant.sCurrentresolution = Constant.RESOLUTION_BETTER;

                Log.d(TAG, "onClick(R.id.live_resolution_better) : currentIndex = " + currentIndex);
            	
                if (Constant.sSelectedDevices[currentIndex].playId != -1) {
                    Log.d(TAG, "onClick(R.id.live_resolution_better) : playId = " + Constant.sSelectedDevices[currentIndex].playId);
                    mContainers[mSelectIndex].stopRealPlay();
                    Constant.sSelectedDevices[currentIndex].playId = -1;
                    Constant.sSelectedDevices[currentIndex].resolution = Constant.RESOLUTION_BETTER;
                    updateWindowState();
                } else {

                    for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++) {
                        if ( Constant.sSelectedDevices[i].playId == -1 ) {
                            Constant.sSelectedDevices[i].resolution = Constant.RESOLUTION_BETTER;
                        }
                    }
                    Constant.resolution_all=Constant.RESOLUTION_BETTER;
                }
            }
            
            break;

        case R.id.live_resolution_normal:
            currentIndex = mPage*4+mSelectIndex;
            if (Constant.sSelectedDevices[currentIndex].resolution != Constant.RESOLUTION_NORMAL) {
                TextView button = (TextView) v;
                TextView buttonOther = (TextView) mView
                        .findViewById(R.id.live_resolution_better);
                button.setTextColor(getResources().getColor(R.color.blue));
                buttonOther.setTextColor(getResources().getColor(R.color.white));
                Constant.mCuSdk.SetHighDefinitionValue(Constant.RESOLUTION_NORMAL);
                Constant.sCurrentresolution = Constant.RESOLUTION_NORMAL;
                
                Log.d(TAG, "onClick(R.id.live_resolution_normal) : currentIndex = " + currentIndex);
                if (Constant.sSelectedDevices[currentIndex].playId != -1) {
                    Log.d(TAG, "onClick(R.id.live_resolution_normal) : playId = " + Constant.sSelectedDevices[currentIndex].playId);
                    mContainers[mSelectIndex].stopRealPlay();
                    Constant.sSelectedDevices[currentIndex].playId = -1;
                    Constant.sSelectedDevices[currentIndex].resolution = Constant.RESOLUTION_NORMAL;
                    updateWindowState();
                } else {
                    for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++) {
                        if ( Constant.sSelectedDevices[i].playId == -1 ) {
                            Constant.sSelectedDevices[i].resolution = Constant.RESOLUTION_NORMAL;
                        }
                    }
                    Constant.resolution_all=Constant.RESOLUTION_NORMAL;
                }
            }
            break;

        case R.id.resolution: {
            if (v.equals(mActiveButton)) {
                v.setSelected(false);
                mSecondToolResolution.setVisibility(View.INVISIBLE);
                mSecondToolPTZ.setVisibility(View.INVISIBLE);
                mSecondToolNormal.setVisibility(View.VISIBLE);
                ((ImageView)v).setImageResource(R.drawable.style_resolution);
                mActiveButton=null;
            } else {
                v.setSelected(true);
                if (mActiveButton != null) {
                    mActiveButton.setSelected(false);
                    if (mActiveButton.getId() == R.id.ptz) {
                        ((ImageView)mActiveButton).setImageResource(R.drawable.style_ptz);
                    }
                  
                }
                ((ImageView)v).setImageResource(R.drawable.resolution_selected);
                mActiveButton = v;
                mSecondToolResolution.setVisibility(View.VISIBLE);
                mSecondToolPTZ.setVisibility(View.INVISIBLE);
                mSecondToolNormal.setVisibility(View.INVISIBLE);
                TextView buttonBetter = (TextView) mView
                        .findViewById(R.id.live_resolution_better);
                TextView buttonNormal = (TextView) mView
                        .findViewById(R.id.live_resolution_normal);
                currentIndex = mPage*4+mSelectIndex;
                if (Constant.sSelectedDevices[currentIndex].resolution == Constant.RESOLUTION_BETTER) {
                    buttonBetter.setTextColor(getResources().getColor(R.color.blue));
                    buttonNormal.setTextColor(getResources().getColor(R.color.white));
                } else {
                    buttonNormal.setTextColor(getResources().getColor(R.color.blue));
                    buttonBetter.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
            break;

        case R.id.capture: {
            isCaptureClicked = true;
			try {
				doCapture(Constant.LIVE_CAPTURE);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
            break;

        case R.id.recorder:
            mContainers[mSelectIndex].onRecoderButton(getActivity());
            mContainers[mSelectIndex].updateRecordingIcon();
            break;

        case R.id.volumn: {
            Constant.bAudioEnable =! Constant.bAudioEnable;
            
            if (Constant.bAudioEnable) {
                liveAudioButton.setImageResource(R.drawable.style_volumn_off);
                if (mContainers[mSelectIndex].getPlayId() != -1) {
                    Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
                    Constant.mCuSdk.SetAudioEnable(mContainers[mSelectIndex].getPlayId());
                    Constant.enabledAudioPlayId =mContainers[mSelectIndex].getPlayId();
                } else {
                    Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
                    Constant.enabledAudioPlayId = -1;
                }
            } else {
                liveAudioButton.setImageResource(R.drawable.style_volumn_on);
                Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
            }
        }

            break;

        case R.id.ptz:
            if (v.equals(mActiveButton)) {
                bPtzModeOn = false;
                v.setSelected(false);
                mSecondToolResolution.setVisibility(View.INVISIBLE);
                mSecondToolPTZ.setVisibility(View.INVISIBLE);
                mSecondToolNormal.setVisibility(View.VISIBLE);
                ((ImageView)v).setImageResource(R.drawable.style_ptz);
                mActiveButton=null;
            } else {
                int deviceIndex = mContainers[mSelectIndex].mVideoIndex;
                if (Constant.sSelectedDevices[deviceIndex] == null
                        || Constant.sSelectedDevices[deviceIndex].getVideoSrcInfoSDK() == null) {
                    return;
                }
                bPtzModeOn = true;
                v.setSelected(true);
                if (mActiveButton != null) {
                    mActiveButton.setSelected(false);
                    if (mActiveButton.getId()==R.id.resolution) {
                        ((ImageView)mActiveButton).setImageResource(R.drawable.style_resolution);
                    }
                
                }
                gotoFullScreen(mContainers[mSelectIndex], true);
                ((ImageView)v).setImageResource(R.drawable.ptz_selected);
                mActiveButton = v;
                mSecondToolResolution.setVisibility(View.INVISIBLE);
                mSecondToolPTZ.setVisibility(View.VISIBLE);
                mSecondToolNormal.setVisibility(View.INVISIBLE);
            }

            break;

        case R.id.record_review:
            break;

        case R.id.record_review_capture: {
            isCaptureClicked = true;
			try {
				doCapture(Constant.REC_CAPTURE);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
            break;

        case R.id.record_review_close:
            mTimeLineView.reset();
            stopRecordPlay(true);
            restoreStartButton();
            Constant.sSelectedDevices[0].setVideoSrcInfoSDK(null);
        	Constant.removeAllInDB(getActivity());
            break;

        case R.id.record_review_start_pause:
            if (Constant.recPlayId != -1) {
                Constant.isRecPlaying = !Constant.isRecPlaying;
                int errCode[] = { 0 };
                RecPlyCtlInfo stRecPlyCtlInfo = new RecPlyCtlInfo();
                Log.d(TAG, "onClick() : isRecPlaying = " + Constant.isRecPlaying
                        + ", recPlayId = " + Constant.recPlayId);
                if (Constant.isRecPlaying) {
                    // 开始播放
                    stRecPlyCtlInfo.m_byCtrlType = 0;
                    stRecPlyCtlInfo.m_dwPlayId = Constant.recPlayId; // playID
                    stRecPlyCtlInfo.m_dwRange = 0L;
                    Constant.mCuSdk.RecordPlayCtrl(stRecPlyCtlInfo, errCode);
                    recordStartPauseButton.setImageResource(R.drawable.style_record_review_pause);
                } else {
                    // 暂停
                    stRecPlyCtlInfo.m_byCtrlType = 1;
                    stRecPlyCtlInfo.m_dwPlayId = Constant.recPlayId;
                    stRecPlyCtlInfo.m_dwRange = 0L;
                    Constant.mCuSdk.RecordPlayCtrl(stRecPlyCtlInfo, errCode);
                    recordStartPauseButton.setImageResource(R.drawable.style_record_review_start);
                }
            }
            break;

        case R.id.record_review_voice: {
            Constant.bRecAudioEnable = !Constant.bRecAudioEnable;
            if (Constant.bRecAudioEnable) {
                recAudioButton.setImageResource(R.drawable.style_volumn_off);
                if (Constant.recPlayId != -1) {
                    Constant.mCuSdk.SetAudioEnable(Constant.recPlayId);
                    Constant.enabledAudioPlayId =Constant.recPlayId;
                }else {
                    Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
                    Constant.enabledAudioPlayId = -1;
                }
            } else {
                recAudioButton.setImageResource(R.drawable.style_volumn_on);
                Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
            }
        }

            break;
            
        case R.id.record_review_record:
            if (Constant.recPlayId != -1) {
                mContainers[0].onRecoderButton(getActivity());
                mContainers[0].updateRecRecordingIcon();
            }
            break;

        case R.id.record_type: {
            if (Constant.recType == Constant.REC_TYPE_PLATFORM) {
                Constant.recType = Constant.REC_TYPE_DEVICE;
                recTypeButton.setImageResource(R.drawable.style_record_type_device);
            } else {
                Constant.recType = Constant.REC_TYPE_PLATFORM;
                recTypeButton.setImageResource(R.drawable.style_record_type_platform);
            }
            clickRecType();
        }

            break;

        }

    }

    private void clickRecType() {
        final SharedPreferences preferences = getActivity().getSharedPreferences(
                "iPhoenix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RecType", Constant.recType);
        editor.commit();
        LogEx.d(1, TAG, "onClick(record_type) : isRecPlaying = " + Constant.isRecPlaying);
        if (mTimeLineView.getDateObject() != null) {
            createRecordTask(mTimeLineView.getDateObject());
        }
    }

    public void removeAll(Context context) {
        int num = Constant.sSelectedDevices.length;

        for (int i = 0; i < num; i++) {
            Constant.sSelectedDevices[i].setVideoSrcInfoSDK(null);
        }
        for(int i=0;i<4;i++){
            mContainers[i].updateRecordingIcon();
        }
        Constant.removeAllInDB(context);
        updateWindowState();
        mCurrentIndicatorNum = 1;
        mPage = 0;
        updatePageIndicator();
        int errCode[] = { 0 };
        // stop recording before closing VideoSource.
        if (Constant.taskId != -1) {
            stopRecordPlay(true);
        }
        for (int i = 0; i < 4; i++) {
            mContainers[i].stopRealPlay();
        }

        for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++) {
            Constant.sSelectedDevices[i].playId = -1;
        }
        DeviceDatabaseHelper.clearPlayListData(context);
    }

    public void onLogout(Context context) {
        removeAll(context);
        gotoMultiScreen();
    
    }

    public void moveWindow(ImageView imageView, int tempx, int tempy, int right, int bottom) {
        FrameLayout.LayoutParams laParamsContainer = (FrameLayout.LayoutParams) imageView
                .getLayoutParams();
        laParamsContainer.leftMargin = tempx;
        laParamsContainer.topMargin = tempy;
        laParamsContainer.rightMargin = right;
        laParamsContainer.bottomMargin = bottom;
        imageView.setLayoutParams(laParamsContainer);
    
    }

    public void msgEventCallBack() {
        mActivityHandler.sendEmptyMessage(Constant.MSG_UI_REFRESH_FROM_CALLBACK);
    }

    public void recordModeChange(boolean bRecordReviewOn) {
        gotoMultiScreen();
        if (!bRecordReviewOn) {
            title.setText(R.string.live_preview_title);

            mLiveSecondToolBar.setVisibility(View.VISIBLE);
            mLiveSecondToolRecord.setVisibility(View.GONE);

            mFunctionButtonNormal.setVisibility(View.VISIBLE);
            mFunctionButtonRecord.setVisibility(View.GONE);
            
            recTypeButton.setVisibility(View.GONE);
            
            for (int i = 0; i < 4; i++) {
                mContainers[i].setVisibility(View.VISIBLE);
                mContainers[i].stopRecordPlay();
            }

            int num = Constant.sSelectedDevices.length;
            for (int i = 0; i < num; i++) {
                Constant.sSelectedDevices[i].setVideoSrcInfoSDK(null);
            }
            
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroup2.getLayoutParams();
            lp.height = -1;
            lp.width = -1;
            lp.weight = 1;
            mGroup2.setLayoutParams(lp);
            
         // 恢复开启的音频播放
        	if (Constant.bAudioEnable) {
        		liveAudioButton.setImageResource(R.drawable.style_volumn_off);
        		if (mContainers[mSelectIndex].getPlayId() != -1) {
        			Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
        			Constant.mCuSdk.SetAudioEnable(mContainers[mSelectIndex].getPlayId());
        			Constant.enabledAudioPlayId =mContainers[mSelectIndex].getPlayId();
        		}else {
        			Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
        			Constant.enabledAudioPlayId = -1;
        		}
        	
        	} else {

        		liveAudioButton.setImageResource(R.drawable.style_volumn_on);
        		Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
        	}
        } else {

            title.setText(R.string.review_record_title);

            mLiveSecondToolBar.setVisibility(View.GONE);
            mLiveSecondToolRecord.setVisibility(View.VISIBLE);

            mFunctionButtonNormal.setVisibility(View.GONE);
            mFunctionButtonRecord.setVisibility(View.VISIBLE);
            
            recTypeButton.setVisibility(View.VISIBLE);
            
            mPageIndicatorGroup.setVisibility(View.GONE);
            for (int i = 1; i < 4; i++) {
                mContainers[i].setVisibility(View.GONE);
                mContainers[i].stopRealPlay();
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGroup2.getLayoutParams();
            lp.height = 0;
            lp.width = 0;

            lp.weight = 0;
            mGroup2.setLayoutParams(lp);
            mContainers[0].setSelected(true);
            mContainers[0].setVisibility(View.VISIBLE);
            mSelectIndex = 0;
            int num = Constant.sSelectedDevices.length;

            for (int i = 0; i < num; i++) {
                Constant.sSelectedDevices[i].setVideoSrcInfoSDK(null);
            }
            
            if (Constant.bRecAudioEnable) {
                recAudioButton.setImageResource(R.drawable.style_volumn_off);
                if (Constant.recPlayId != -1) {
                    Constant.mCuSdk.SetAudioEnable(Constant.recPlayId);
                    Constant.enabledAudioPlayId =Constant.recPlayId;
                }else{
                    Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
                    Constant.enabledAudioPlayId = -1;
                }
            } else {
                recAudioButton.setImageResource(R.drawable.style_volumn_on);
                Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
            }
            mTimeLineView.setDefaultPos();
        }

    }

    public void getCurrentSystemTime(boolean bNeedHMS) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = df.format(curDate);
        String sYear = strDate.substring(0, 4);
        String sMonth = strDate.substring(4, 6);
        String sDay = strDate.substring(6, 8);
        String dateText = sYear + "/" + sMonth + "/" + sDay;
        Log.d(TAG, "getCurrentSystemTime() : dateText = " + dateText);
        DeviceListFragment.mYear = Integer.parseInt(sYear);
        DeviceListFragment.mMonth = Integer.parseInt(sMonth);
        DeviceListFragment.mDay = Integer.parseInt(sDay);
        if (bNeedHMS) {
            String sHour = strDate.substring(8, 10);
            String sMinute = strDate.substring(10, 12);
            String sSecond = strDate.substring(12, 14);
            String timeText = sHour + ":" + sMinute + ":" + sSecond;
            Log.d(TAG, "getCurrentSystemTime() : timeText = " + timeText);
            DeviceListFragment.mHour = Integer.parseInt(sHour);
            DeviceListFragment.mMinute = Integer.parseInt(sMinute);
            DeviceListFragment.mSecond = Integer.parseInt(sSecond);
        }
    }

    private DateObject declineRecTimeByOneDay(DateObject mDateObject) {
        if (mDateObject.hour < 9) {// 小于当天9:00
            String year = Constant.formatDataTime(Integer.toString(mDateObject.year));
            String month = Constant.formatDataTime(Integer.toString(mDateObject.month));
            String day = Constant.formatDataTime(Integer.toString(mDateObject.day));
            String strDate = year + month + day;
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date nowDate = null;
            try {
                nowDate = df.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (nowDate != null) {
                Date newDate = new Date(nowDate.getTime() - 86400000);// 86400000 ms = 86400 s
                String dateAfterChange = df.format(newDate);
                String sYear = dateAfterChange.substring(0, 4);
                String sMonth = dateAfterChange.substring(4, 6);
                String sDay = dateAfterChange.substring(6, 8);
                Log.d(TAG, "declineRecTimeByOneDay() : dateAfterChange = "
                        + dateAfterChange);
                mDateObject.year = Integer.parseInt(sYear);
                mDateObject.month = Integer.parseInt(sMonth);
                mDateObject.day = Integer.parseInt(sDay);
            }
        }
        return mDateObject;
    }

    public void createRecordTask(DateObject mDateObject) {
    	
        if (Constant.recPlayId != -1) {
            stopRecordPlay(true);
        }
        int errorCode[] = { 0 };
        DevChn mDevChn = new DevChn();
        mTPeriod = new TPeriod();
        mTimeLineView.reset();
        mTimeLineView.setDatetime(mDateObject);
        // Get DevChn of video source index0
        VideoSourceInfoStatus vsis = Constant.sSelectedDevices[0];
        if (vsis != null) {
            DeviceInfo di = vsis.getVideoSrcInfoSDK();
            if (di != null) {
                mDevChn.deviceID = di.deviceID;
                mDevChn.domainID = di.domainID;
                mDevChn.nSrc = (short)vsis.mChannel;
                mDevChn.nChn = (short)vsis.mChannel;
                LogEx.d(2, TAG, "CreateRecordTask(): ");
                Constant.taskId = Constant.mCuSdk.CreateRecordTask(mDevChn, errorCode);
                
                tmpObj = new DateObject();
                tmpObj.year = mDateObject.year;
                tmpObj.month = mDateObject.month;
                tmpObj.day = mDateObject.day;
                tmpObj.hour = 0;
                tmpObj.minute = 0;
                tmpObj.second = 0;

                int start = (int) Constant.formatTime( tmpObj );
                int end = (86400 * 2 - 1) + start;
                start = start - 86400;// start time = today - 1

                boolean preLoadResult = preLoadRecord(start, end);
                if (preLoadResult) {
                    mCreateRecordTask = true;
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.search_record_fail),
                            Toast.LENGTH_SHORT).show();
                    stopRecordPlay(true);
                }
            }
        }
    }

    private boolean preLoadRecord(int start, int end) {
        boolean preloaded = false;
        if (Constant.taskId != -1) {
            int errorCode[] = { 0 };
 
            if(mTPeriod == null)
                mTPeriod = new TPeriod();
        	
            mTPeriod.m_dwStartTime = start;
            mTPeriod.m_dwEndTime = end;
            LogEx.d(2, TAG, "PreLoadRecord(): startTime = " + start + ", endTime = " + end);
            preloaded = Constant.mCuSdk.PreLoadRecord(Constant.taskId, mTPeriod, Constant.recType, errorCode);
        }
        return preloaded;
    }

    public void updateTimeOnTimeLine(int time) {
        LogEx.d(2, TAG, "SDK time = " + time);
        mTimeLineView.updateDatetime(time);
    }

    private static long formatTime( DateObject obj) {
        long time = 0;
        String sYear = Constant.formatDataTime(Integer.toString(obj.year));
        String sMonth = Constant.formatDataTime(Integer.toString(obj.month));
        String sDay = Constant.formatDataTime(Integer.toString(obj.day));
        String sHour = Constant.formatDataTime(Integer.toString(obj.hour));
        String sMinute = Constant.formatDataTime(Integer.toString(obj.minute));
        String sSecond = Constant.formatDataTime(Integer.toString(obj.second));
        String strDate = sYear + sMonth + sDay + sHour + sMinute + sSecond;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            time = df.parse(strDate).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "formatTime() : time = " + time);
        return time;
    }

    private static String formatTime(int time) {
        return time > 9 ? ("" + time) : ("0" + time);
    }

    public void startRecordPlay(int taskId, DateObject obj) {
        Log.d(TAG, "startRecordPlay() : taskId = " + taskId);
        if (taskId >= 0) {
            stopRecordPlay(false);
            int playTime = (int) formatTime( obj );
            Constant.recPlayId = mContainers[0].startRecordPlay(taskId, playTime, Constant.recType);
            if (Constant.recPlayId != -1) {
                Constant.isRecPlaying = true;
                recordStartPauseButton.setImageResource(R.drawable.style_record_review_pause);
                if (Constant.bRecAudioEnable) {
                    Constant.mCuSdk.SetAudioEnable(Constant.recPlayId);
                    Constant.enabledAudioPlayId =Constant.recPlayId;
                    }
            } else {
                Constant.isRecPlaying = false;
                restoreStartButton();
            }
        }
    }

    public static void stopRecordPlay(boolean isDestroy) {
        Log.d(TAG, "stopRecordPlay() : Constant.recPlayId = " + Constant.recPlayId);
        mContainers[0].stopRecordPlay();
        Constant.recPlayId = -1;
        Constant.isRecPlaying = false;
        mContainers[0].updateRecRecordingIcon();
        if (isDestroy) {
            Constant.mCuSdk.DestroyRecordTask(Constant.taskId);
            Constant.taskId = -1;
            Constant.bCleanRecData = true;
        }
    }

    public void resetSelectWindow() {
        mSelectIndex = 0;
        for (int i = 0; i < mContainers.length; i++) {
                mContainers[i].setSelected(false);
            }
        mContainers[0].setSelected(true);
    }

    public void restartRecordPlayWithTimeLineSlide(DateObject obj) {
        if (Constant.taskId != -1) {
            int errCode[] = { 0 };
            RecPlyCtlInfo stRecPlyCtlInfo = new RecPlyCtlInfo();
            stRecPlyCtlInfo.m_byCtrlType = 2;
            stRecPlyCtlInfo.m_dwPlayId = Constant.recPlayId;
            stRecPlyCtlInfo.m_dwRange = Constant.formatTime(obj);
            LogEx.d(1, TAG, "restartRecordPlayWithTimeLineSlide() : m_dwRange = " + stRecPlyCtlInfo.m_dwRange + ", stRecPlyCtlInfo.m_dwPlayId = " + stRecPlyCtlInfo.m_dwPlayId);
            boolean result = Constant.mCuSdk.RecordPlayCtrl(stRecPlyCtlInfo, errCode);
            if (!result) {
                LogEx.d(1, TAG, "restartRecordPlayWithTimeLineSlide() : Constant.taskId = " + Constant.taskId);
                stopRecordPlay(false);
                startRecordPlay(Constant.taskId, obj);
            } else {
                resumeRecordPlay();
            }
        }
    }

    public void changeSlidingMenuMode(int mode) {
        SlidingFragmentActivity sfa = (SlidingFragmentActivity) getActivity();
        SlidingMenu slidingMenu = sfa.getSlidingMenu();
        slidingMenu.setSlidingEnabled( mode ==1 );
    }

    public void gotoRealMode() {
        mTimeLineView.reset();
        if (Constant.resolution_all == Constant.RESOLUTION_BETTER) {
            Constant.mCuSdk.SetHighDefinitionValue(Constant.RESOLUTION_BETTER);
            Constant.sCurrentresolution = Constant.RESOLUTION_BETTER;
        } else {
            Constant.mCuSdk.SetHighDefinitionValue(Constant.RESOLUTION_NORMAL);
            Constant.sCurrentresolution = Constant.RESOLUTION_NORMAL;
        }
        Constant.sRecordReviewOn = false;
        stopRecordPlay(true);
        mActivityHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
        mActivityHandler.sendEmptyMessage(Constant.MSG_UI_REVIEW_LIVE);
        DeviceDatabaseHelper.clearPlayListData(mContext);
        Constant.removeAllInDB(mContext);
        for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++) {
            Constant.sSelectedDevices[i].setVideoSrcInfoSDK(null);
        }
    }

    public void pauseRecordPlay() {
        if (Constant.recPlayId != -1 && Constant.isRecPlaying) {
            Constant.isRecPlaying = false;
            int errCode[] = { 0 };
            RecPlyCtlInfo stRecPlyCtlInfo = new RecPlyCtlInfo();
            stRecPlyCtlInfo.m_byCtrlType = 1;
            stRecPlyCtlInfo.m_dwPlayId = Constant.recPlayId; // playID
            stRecPlyCtlInfo.m_dwRange = 0L;
            Constant.mCuSdk.RecordPlayCtrl(stRecPlyCtlInfo, errCode);
            recordStartPauseButton.setImageResource(R.drawable.style_record_review_start);
        }
    }

    public void resumeRecordPlay() {
        if ( Constant.recPlayId != -1 && !Constant.isRecPlaying) {
            Constant.isRecPlaying = true;
            int errCode[] = { 0 };
            RecPlyCtlInfo stRecPlyCtlInfo = new RecPlyCtlInfo();
            stRecPlyCtlInfo.m_byCtrlType = 0;
            stRecPlyCtlInfo.m_dwPlayId = Constant.recPlayId; // playID
            stRecPlyCtlInfo.m_dwRange = 0L;
            Constant.mCuSdk.RecordPlayCtrl(stRecPlyCtlInfo, errCode);
            recordStartPauseButton.setImageResource(R.drawable.style_record_review_pause);
        }
    }

    public void deleteContainerAt(int containerNum) {
       int position = Constant.sSelectedDevices[mPage * 4+containerNum].getDBPostion();
      String deviceId = Constant.sSelectedDevices[mPage * 4+containerNum].deviceId;
       int channelId = Constant.sSelectedDevices[mPage * 4+containerNum].mChannel;
       Constant.sSelectedDevices[mPage * 4+containerNum].setVideoSrcInfoSDK(null);
       Constant.removeOneDeviceInDB(mContext,position);
       Constant.removeOneDeviceInOldDB(mContext,deviceId,channelId);
       LogEx.d(1, TAG, "onTouch(ACTION_UP) : playId = " + mContainers[containerNum].getPlayId());
       mContainers[containerNum].stopRealPlay();
       updateWindowState();
       Constant.bCurrentGroupIsEmpty = Constant.checkCurrentGroupIsEmpty(mPage);
       LogEx.d(1, TAG, "deleteContainerAt : bCurrentGroupIsEmpty = " + Constant.bCurrentGroupIsEmpty);
       if (Constant.bCurrentGroupIsEmpty) {
           // shift the following pages forward by one page
           for (int i = mPage; i < mCurrentIndicatorNum - 1; i++) {
               for (int j = 0; j < 4; j++) {
                   int beReplacedPosition = Constant.sSelectedDevices[i * 4 + j].getDBPostion();
                   int tmpPositon = Constant.sSelectedDevices[(i + 1) * 4 + j].getDBPostion();
                   LogEx.d(1, TAG, "deleteContainerAt : i = " + i + ", j = " + j);
                       if (tmpPositon != -1
                               && Constant.sSelectedDevices[(i + 1) * 4 + j] != null
                               && Constant.sSelectedDevices[(i + 1) * 4 + j]
                                       .getVideoSrcInfoSDK() != null) {
                           String selection = "_id =? ";
                           Cursor cursor = mContext.getContentResolver().query(
                               DeviceDatabaseHelper.ListItemColumns.CONTENT_URI, null, selection,
                               new String[] { Integer.toString(tmpPositon) }, null);
                           if (cursor.moveToFirst()) {
                               byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("body"));
                               DeviceInfo vs = (DeviceInfo) Constant.getObjectFromBytes(data);
                               Constant.sSelectedDevices[i * 4 + j].setDBPostion(cursor
                                       .getInt(cursor.getColumnIndexOrThrow("_id")));
                               Constant.sSelectedDevices[i * 4 + j].setVideoSrcInfoSDK(vs);
                           }
                           cursor.close();
                       } else {
                           LogEx.d(1, TAG, "deleteContainerAt : tmpPositon = " + tmpPositon);
                           Constant.removeOneDeviceInDB(mContext, beReplacedPosition);
                           Constant.sSelectedDevices[i * 4 + j].setVideoSrcInfoSDK(null);
                        }
               }
        
            }
            if (mPage == (mCurrentIndicatorNum - 1)) {
                mPage--;
                if (mPage < 0) {
                    mPage = 0;
                }
            }
            if (mCurrentIndicatorNum > 1) {
                mCurrentIndicatorNum--;
            } 
        updateWindowState();
        updatePageIndicator();
         }
    }

}
