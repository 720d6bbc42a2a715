/*
 * Drives one tile of the live preview grid: it binds to a slot of the shared sSelectedDevices
 * array, starts and stops live or record playback through mCuSdk into a GL renderer view, and
 * switches the tile's widgets between empty, loading, playing and failed looks. Each start arms a
 * 15 second watchdog on mHandler that fails the tile unless dealKeyFrameSuccess cancels it first.
 * Failures end in setState(STATE_FAIL), which shows a toast chosen from mErrorCode. Audio
 * ownership (enabledAudioPlayId), the current resolution and record-review mode are static fields
 * from Constant shared by all tiles. onFinishInflate must run before any setState call, since it
 * looks up the child views and creates mSurfaceView; local recording with a blinking icon and a
 * pinch gesture that tracks a scale factor are handled here too.
 */
package com.dallalix.platform2mc.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.StreamParam;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import static com.dallalix.platform2mc.utils.Constant.*;

import java.io.File;

import org.webrtc.videoengine.GLSurfaceViewRender;
import org.webrtc.videoengine.ViERenderer;

/**
 * Acts as its own click listener for the center image, which setState wires up in the empty and
 * failed states.
 */
public class LivePreviewContainer extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "[IPhoenix][LivePreviewContainer]";

	private LivePreviewFragment mLivePreviewFragment;

    /**
     * setState handles every one of these values; canBeMoved accepts only LOADING, PLAYING and
     * FAIL.
     */
    public static final int STATE_EMPTY  = 0;
    public static final int STATE_LOADING  = 1;
    public static final int STATE_PLAYING  = 2;
    public static final int STATE_PAUSE  = 3;
    public static final int STATE_FAIL   = 4;
    public static final int STATE_REC_PLAYING   = 5;
    
    /**
     * Public so other code can post it to mHandler with the error code in arg1; its value must
     * stay distinct from the private message codes 0, 1 and 3 because one switch handles them all.
     */
    public static final int MSG_PLAY_FAILED = 2;
  
    /**
     * Null means no source is bound; setDeviceInfo compares it by reference with
     * sSelectedDevices[index] to tell an unchanged device from a new one.
     */
    public VideoSourceInfoStatus mVideoSourceInfo = null;
    
    /**
     * Written only by setState, so it always matches the last look applied to the widgets.
     */
    public int mPlayStatus = STATE_EMPTY;
    
    private ProgressBar mProgressBar;
    private ImageView   mCenterImage;
    private FrameLayout mSelectBG;
    private TextView    mStatus;
    private ImageView   mBackground;
    
    /**
     * mUIIndex is this tile's place in the grid, compared with the fragment's mSelectIndex to
     * decide audio; mVideoIndex indexes sSelectedDevices.
     */
    private int          mUIIndex;
    public int          mVideoIndex;
    private WindowInterface     mWindowInterface;
	/**
	 * -1 means no playback session; a 65535 returned by the SDK start calls is folded into -1 as
	 * well.
	 */
	private int mPlayId = -1;
    
    /**
     * Shown in the status label and built into every error toast.
     */
    public String  deviceName = "";
    public String  deviceId   = "";
    
    private ImageView mSelectedFrame;
    /**
     * setState uses this without a null check, so the renderer created in onFinishInflate must
     * exist before the first state change.
     */
    public GLSurfaceViewRender  mSurfaceView;
    
    private RelativeLayout mRecordLayout;
    
    private ImageView mRecoderIcon;
    
    private Context mContext;

    /**
     * Must be set before setState(STATE_FAIL), because showErrorToast reads it to choose the
     * message.
     */
    private int mErrorCode;

    /**
     * Keeps the icon blink loop in mHandler running, and tells both stop methods to finish the
     * local recording first.
     */
    boolean   mIsRecording = false;
    
    private static final int MSG_RECORDING_ON = 0;
    private static final int MSG_RECORDING_OFF = 1;
    
    /**
     * Watchdog message posted 15 s after a successful start; it fails the tile unless cancelled.
     */
    private static final int MSG_POST_CHECK_PLAYING = 3;
    
    
    /**
     * Cleared on every setState and set only in the failed state; it decides whether a click on
     * the center image retries playback or asks for a new source.
     */
    private boolean bNeedRetry = false;
    
	public LivePreviewContainer(Context c) {
        super(c);
        mContext = c;
    }

    public LivePreviewContainer(Context c, AttributeSet attr) {
        super(c, attr);
        mContext = c;
    }

    public int getPlayId() {
		return mPlayId;
	}

    
    public void setFragment(LivePreviewFragment fragment) {
        mLivePreviewFragment = fragment;
    }

    public void setUIIndex(int index) {
        mUIIndex = index;
    }

    /**
     * Three outcomes: a slot with no SDK device info leaves the tile empty; the same slot already
     * playing is restarted only when the decoder mode changed; otherwise the slot is bound, its
     * name built and live play started when idle.
     */
    public void setDeviceInfo(int index) {
    	if(sSelectedDevices[index].getVideoSrcInfoSDK() == null)
    	{
    		mVideoIndex = index;
    		mVideoSourceInfo = null;
    		setState(STATE_EMPTY);
    		return;
    	}
    	
    	//No Change of device
    	if(mVideoSourceInfo == sSelectedDevices[index]&&mPlayId != -1) {
    		
    		//for softdecode and hardencode
			if(sSoftDecoder != mSoftDec) {		
    				
        		restart(index);
        	}
			return;
    	}
    	mVideoIndex = index;
    	
    	mVideoSourceInfo = sSelectedDevices[index];
    	DeviceInfo di = mVideoSourceInfo.getVideoSrcInfoSDK();
    	// An empty channel name falls back to the device alias plus the 1-based channel, e.g.
    	// alias "Gate" with mIndex 0 gives "Gate:1".
    	if(di.aDevSrcChn[mVideoSourceInfo.mIndex].szSrcName.length() == 0)
    		deviceName = di.szDevSrcAlias+":"+(mVideoSourceInfo.mIndex+1);
    	else
    		deviceName = di.aDevSrcChn[mVideoSourceInfo.mIndex].szSrcName;
    	
    		// In record-review mode playback is started through startRecordPlay instead, so no
    		// live stream is opened here.
    		if(mPlayId == -1&&!sRecordReviewOn)
    		{
    			startRealPlay(index, mSurfaceView);
    		}
    }
    
    /**
     * Restarts in whichever mode is active; record playback is relaunched through the fragment's
     * handler rather than directly.
     */
    private void restart(int index) {
		if(sRecordReviewOn) {
			stopRecordPlay();
			// ask the fragment to restart record playback
			mLivePreviewFragment.mHandler.sendEmptyMessage(LivePreviewFragment.MSG_RETRY_RECORD_PLAY);
		} else {
			stopRealPlay();
			startRealPlay(index, mSurfaceView);
		}
    }
    
    /**
     * Returns true when the SDK gave a play id. The device is read from slot mVideoIndex, while
     * the new id is stored in slot index.
     */
    public boolean startRealPlay( int index, GLSurfaceViewRender surfaceView ) 
    {
    	// Cancelling first keeps a watchdog from an earlier attempt from failing this new one.
    	mHandler.removeMessages(MSG_POST_CHECK_PLAYING);
    	mSoftDec = sSoftDecoder;
    	
    	setState(STATE_LOADING);
    	
        //begin playing
        DevChn      			mDevChn 	= new DevChn();
        StreamParam   			mStreamParam= new StreamParam();

        resetSurfaceViewPos();
        
        // One-element array used as an out-parameter for the SDK's error code.
        int[] errorCode = new int[1];
        errorCode[0] = 0;
        
        DeviceInfo di                =  sSelectedDevices[mVideoIndex].getVideoSrcInfoSDK();


        mDevChn.deviceID            =  di.deviceID;  
        mDevChn.domainID            =  di.domainID;
        // Both the channel and source fields take the slot's mChannel, narrowed to short.
        mDevChn.nChn                =  (short)sSelectedDevices[mVideoIndex].mChannel;
        mDevChn.nSrc                =  (short)sSelectedDevices[mVideoIndex].mChannel;
        
        
        deviceId = di.deviceID;
        
        // -1 means no tile is full screen: the request is half the screen width, e.g. 1080 gives
        // 540 by 540; otherwise 1080 by 1080. Height also comes from screenWidth.
        if(LivePreviewFragment.mFullContainer == -1) {
            mStreamParam.m_wScreenWidth = (short)(MainActivity.screenWidth/2);
            mStreamParam.m_wScreenHeight = (short)(MainActivity.screenWidth/2);
        } else {
            mStreamParam.m_wScreenWidth = (short)MainActivity.screenWidth;
            mStreamParam.m_wScreenHeight = (short)MainActivity.screenWidth;
            
        }

        mStreamParam.m_szServerIp   = "";
        mStreamParam.m_wServerPort   =  0;
        mStreamParam.m_szManufactor =  "dallalix";
        
        // The slot's resolution goes to the SDK before the start and is mirrored in the shared
        // sCurrentresolution.
        mCuSdk.SetHighDefinitionValue(mVideoSourceInfo.resolution);
        sCurrentresolution = mVideoSourceInfo.resolution;
        // Decode mode 0 when sSoftDecoder is set, 1 otherwise; the static sHW_AD flag limits the
        // hint toast to the first time while it stays true.
        if(sSoftDecoder) {
        	mCuSdk.SetDecodeMode(0);
        	if(!sHW_AD) {
            	  Toast.makeText(mContext, mContext.getString(R.string.ad_hw_dec), Toast.LENGTH_SHORT).show();
            	  sHW_AD = true;
              }
        } else {
        	mCuSdk.SetDecodeMode(1);
        }
        
        mPlayId 	=  mCuSdk.StartRealPlay(mDevChn, mStreamParam, surfaceView, errorCode );
        if(mPlayId  ==  65535)
        {
        	mPlayId = -1;
        }
        // On failure stopRealPlay only resets the UI, since mPlayId is already -1, and STATE_FAIL
        // then shows the toast for mErrorCode.
        if(mPlayId == -1 )
        {
        	mErrorCode = errorCode[0];
        	stopRealPlay();
        	setState(STATE_FAIL);
        }
        else
        {
            sSelectedDevices[index].playId = mPlayId;
        	// Audio follows the selected tile: the previous owner is disabled before this id is
        	// enabled and recorded as the owner.
        	if(bAudioEnable && mUIIndex == mLivePreviewFragment.mSelectIndex) {

        		mCuSdk.SetAudioDisable(enabledAudioPlayId);
        		mCuSdk.SetAudioEnable(mPlayId);
        		enabledAudioPlayId = mPlayId;
        	}
        	// Cancelled by dealKeyFrameSuccess or any stop; otherwise mHandler fails the tile with
        	// KEYFRAME_UNRECEIVED.
        	mHandler.sendEmptyMessageDelayed(MSG_POST_CHECK_PLAYING, 15000L);
        }
        return mPlayId != -1;
    }
    
	
	/**
	 * With mPlayId -1 this only resets the UI and cancels the watchdog. Otherwise the local
	 * recording is finished before the stream, audio is released if this tile owns it, and the
	 * slot's playId is cleared.
	 */
	public void stopRealPlay() {
		
		int[] errorCode = new int[1];
		errorCode[0] = 0;
		mHandler.removeMessages(MSG_POST_CHECK_PLAYING);
		setState(STATE_EMPTY);
		
		if(mPlayId != -1) {
			if(mIsRecording){
				// Recording is stopped while the play id is still valid, and the file is then
				// registered in MediaStore so media apps can list it.
				mCuSdk.StopLocalRecord(mPlayId);
				File file = new File(mVideoFileName);

				ContentResolver cr = mContext.getContentResolver();
		        ContentValues values = Constant.getVideoContentValues(mContext, file, System.currentTimeMillis());
		        
		        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		        
		        mIsRecording = false;
		        updateRecordingIcon();
			}
			
			
			// Audio is released only when this tile holds it, leaving another tile's audio
			// untouched.
			if(mPlayId == enabledAudioPlayId) {
    			mCuSdk.SetAudioDisable(enabledAudioPlayId);
				enabledAudioPlayId = -1;
			}
			mCuSdk.StopRealPlay( mPlayId, errorCode );
			mPlayId = -1;
			sSelectedDevices[mVideoIndex].playId = -1;
		}
		
        mHandler.removeMessages(MSG_POST_CHECK_PLAYING);

	}
	

	
	/**
	 * Record playback is always shown in slot 0: setDeviceInfo(0) binds it first, so that slot
	 * must hold device info. Returns the play id, or -1 on failure.
	 */
	public int startRecordPlay( int taskId, int time, int type ) 
    {
		setDeviceInfo(0);
    	mSoftDec = sSoftDecoder;
    	mHandler.removeMessages(MSG_POST_CHECK_PLAYING);
		setState(STATE_LOADING);
    	
    	resetSurfaceViewPos();

        int[] errorCode = new int[1];
        errorCode[0] = 0;
        
        DeviceInfo di                =  mVideoSourceInfo.getVideoSrcInfoSDK();
        if(di.aDevSrcChn[mVideoSourceInfo.mIndex].szSrcName.length() == 0)
    		deviceName = di.szDevSrcAlias+":"+(mVideoSourceInfo.mIndex+1);
    	else
    		deviceName = di.aDevSrcChn[mVideoSourceInfo.mIndex].szSrcName;
        
        
        // Record playback always uses RESOLUTION_BETTER, and sCurrentresolution is kept in step
        // with it.
        mCuSdk.SetHighDefinitionValue(RESOLUTION_BETTER);
        sCurrentresolution = RESOLUTION_BETTER;
        if(sSoftDecoder) {		
        	mCuSdk.SetDecodeMode(0);
        	if(!sHW_AD) {
          	  Toast.makeText(mContext, mContext.getString(R.string.ad_hw_dec), Toast.LENGTH_SHORT).show();
          	  sHW_AD = true;
            }
        } else {
        	mCuSdk.SetDecodeMode(1);
        }
        
        mPlayId 	=  mCuSdk.StartRecordplay(taskId, time, type, mSurfaceView, errorCode );
        LogEx.d(1, TAG, "SDK.StartRecordplay() errorCode = " + errorCode[0]);
        // 65535 from the SDK is treated as failure, the same as -1.
        if( mPlayId  ==  65535) {
        	mPlayId = -1;
        }
        // The error toast is built here, and setState(STATE_FAIL) shows one from mErrorCode,
        // which is set to this failure's code first.
        if(mPlayId == -1 && errorCode[0] != 0) {
        	mErrorCode = errorCode[0];
        	
        	deviceName = deviceName+ " : ";
        	String text = String.format(getResources().getString(R.string.preview_failed), deviceName);
        	String error = ", " + errorCode[0];

        	text += error;
        	Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        	stopRecordPlay();
        	setState(STATE_FAIL);
        } else {
        	// A -1 id with error code 0 also lands here, so that failure surfaces 15 s later
        	// through the watchdog as KEYFRAME_UNRECEIVED.
        	mHandler.sendEmptyMessageDelayed(MSG_POST_CHECK_PLAYING, 15000L);
        }
        return mPlayId;
    }
    
	
	/**
	 * Mirrors stopRealPlay for record playback, but leaves audio ownership and the slot's playId
	 * alone and resets the icon with updateRecRecordingIcon.
	 */
	public void stopRecordPlay() {

		setState(STATE_EMPTY);
		
		int[] errorCode = new int[1];
		errorCode[0] = 0;
		if(mPlayId != -1) {
			if(mIsRecording){
				mCuSdk.StopLocalRecord(mPlayId);
				File file = new File(mVideoFileName);

				ContentResolver cr = mContext.getContentResolver();
		        ContentValues values = Constant.getVideoContentValues(mContext, file, System.currentTimeMillis());
		        
		        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		        
		        mIsRecording = false;
		        updateRecRecordingIcon();
			}
			mCuSdk.StopRecordplay( mPlayId, errorCode );
			mPlayId = -1;
		}
        mHandler.removeMessages(MSG_POST_CHECK_PLAYING);
	}
	
	
	
	/**
	 * Cancels the watchdog and marks the tile playing; while another tile is full screen, this
	 * tile hides its surface.
	 */
	public void dealKeyFrameSuccess(){
	    mHandler.removeMessages(MSG_POST_CHECK_PLAYING);
        setState(STATE_PLAYING);
        
	    if(LivePreviewFragment.mFullContainer != -1 && this != LivePreviewFragment.mContainers[LivePreviewFragment.mFullContainer])
	    	setMySurfaceStatus(View.INVISIBLE);
	}
	public void setWindowInterface( WindowInterface wi ) {
		mWindowInterface = wi;
	}
	
	public VideoSourceInfoStatus getDeviceInfo() {
		return mVideoSourceInfo;
	}
	 
	 /**
	  * Null-guarded, unlike the direct uses in setState.
	  */
	 public void setMySurfaceStatus(int value){
		if(mSurfaceView != null)
			mSurfaceView.setVisibility(value);
	 }
	
	/**
	 * Called when the empty tile's center image is clicked, with the UI index and the slot index.
	 */
	interface WindowInterface {
		void onAddVideoSource( int UIWinNumber, int playWinNumber );
	}

    /**
     * Built without a Looper argument, so it runs on the thread that constructed the view; it
     * drives the icon blink, reported failures and the watchdog.
     */
    public Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) 
            {
                // Blink loop: icon shown for 1.5 s, hidden for 0.5 s, repeating only while
                // mIsRecording stays true.
                case MSG_RECORDING_ON:
                {
                	mRecoderIcon.setVisibility(View.VISIBLE);
                	if(mIsRecording)
                		sendEmptyMessageDelayed(MSG_RECORDING_OFF, 1500L);
                	break;
                }

                case MSG_RECORDING_OFF:
                {
                	mRecoderIcon.setVisibility(View.GONE);
                	if(mIsRecording)
                		sendEmptyMessageDelayed(MSG_RECORDING_ON, 500L);
                	break;
                }
                
                // A failure reported from outside: arg1 becomes mErrorCode, and live play is
                // stopped before the failed look is shown.
                case MSG_PLAY_FAILED:
                {
                	Log.d(TAG, "mHandler.MSG_PLAY_FAILED : deviceName = " + deviceName);
                	mErrorCode = msg.arg1;
                	stopRealPlay();
                	
                	setState(STATE_FAIL);
                	break;
                }
                
                // Chooses the stop call that matches the current mode before showing the failure.
                case MSG_POST_CHECK_PLAYING: {
                	// no key frame arrived in time
                	mErrorCode = KEYFRAME_UNRECEIVED;
                	if(sRecordReviewOn) {
                		stopRecordPlay();
                	} else {
                		stopRealPlay();
                	}
                	setState(STATE_FAIL);
                	break;
                }
                default: 
                {
                    break;
                }
                
            }
            
        }
        

        
    };

    /**
     * Finds the child views, creates the GL renderer once, appends it hidden to select_bg filling
     * it, then applies the empty state, which needs all of these.
     */
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

        mProgressBar = (ProgressBar)findViewById( R.id.window_progressbar );
        mCenterImage = (ImageView)findViewById( R.id.window_center );
        mSelectBG    = (FrameLayout)findViewById( R.id.select_bg );
        mRecordLayout = (RelativeLayout)findViewById( R.id.recorder_layout );
        mStatus      = (TextView)findViewById( R.id.window_preview_text_state_info );
        mBackground  = (ImageView)findViewById( R.id.window_preview_bg );
        mRecoderIcon = (ImageView)findViewById( R.id.recorder_icon );
        mSelectedFrame = (ImageView)findViewById(R.id.selected_frame);
        
        if( mSurfaceView == null )
        {
            mSurfaceView =ViERenderer.CreateRenderer(mContext.getApplicationContext(), true);
            LinearLayout.LayoutParams laParamsSurfaceView = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mSelectBG.addView(mSurfaceView,	-1, laParamsSurfaceView);
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
        setState( STATE_EMPTY  );
    }
    
    /**
     * Selection moves audio to this tile when audio is on, live mode is active and this tile
     * plays; a selected idle tile turns audio off. Deselection releases whichever id holds audio,
     * so the old tile must be deselected before the new one is selected or the new audio is lost.
     */
    @Override
    public void setSelected(boolean selected) {
    	if(selected) {
    		
    		mSelectedFrame.setImageResource(R.drawable.selected_bg);
    		mSelectedFrame.bringToFront();
    		
    		mSelectBG.setPadding(0, 0, 0, 0);
    		mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.live_window_select_text));
    		
    		if(!bAudioEnable || sRecordReviewOn)
    			return;
    		if(mPlayId != -1) {
    			mCuSdk.SetAudioDisable(enabledAudioPlayId);
				mCuSdk.SetAudioEnable(mPlayId);
				enabledAudioPlayId = mPlayId;
    		} else {
    			mCuSdk.SetAudioDisable(enabledAudioPlayId);
				enabledAudioPlayId = -1;
    		}
    	} 
    	else {
    		
    		mSelectedFrame.setImageResource(R.drawable.none);
    		mSelectBG.setBackgroundColor(mContext.getResources().getColor(R.color.live_window_normal));
    		mStatus.setBackgroundColor(mContext.getResources().getColor(R.color.live_window_normal_text));
    		
    		if(enabledAudioPlayId != -1) {
    			mCuSdk.SetAudioDisable(enabledAudioPlayId);
				enabledAudioPlayId = -1;
    		}
    	}
    }
    
	/**
	 * Toggles local recording of the running stream; does nothing unless a source is bound and
	 * playing.
	 */
	public void onRecoderButton(final Context context) {
	    if(mVideoSourceInfo == null || mPlayId == -1) {
	        return;
	    }
		if(!mIsRecording) {
			if(!Constant.checkSDCard(context)) {
				return;
			}
			
			// File name is time-based; the same name is passed to the SDK and later to MediaStore.
			mVideoFileName = Constant.getFileNameForTime(".mp4");
			
			String filePath = Constant.checkSDCardPath() + "/DCIM/Camera/";
			File f = new File(filePath);
			 if(!f.exists())
			 {
			// mkdir creates only the last directory level.
			f.mkdir();
			 }

           boolean result = mCuSdk.StartLocalRecord(mPlayId, mVideoFileName, 1);
           if(result == false) {
				Toast.makeText(context, context.getString(R.string.capture_failed), Toast.LENGTH_SHORT).show();
           }

           // Follows the SDK result, so a failed start leaves the tile not recording.
           mIsRecording = result;
		} else {
            boolean result = mCuSdk.StopLocalRecord(mPlayId);
            mIsRecording = false;
            Log.d(TAG, "stopRecord() : result = " + result);
            File file = new File(mVideoFileName);

            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = Constant.getVideoContentValues(mContext, file, System.currentTimeMillis());
            
            // Held as final so the dialog's button can open the registered video.
            final Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.check_record);
			builder.setMessage(mVideoFileName);
			builder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
			
					Intent i = new Intent(Intent.ACTION_VIEW); 
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Needed for startActivity when the given context is not an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(uri, "video/*");
					
					context.startActivity(i);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
		
		// Starts or ends the blink loop to match the new recording flag.
		updateRecordingIcon();
	}
	
	/**
	 * Hides the icon and drops pending blink messages when no source is bound or nothing is
	 * recording; otherwise raises the icon and starts the loop with the off message after 1.5 s.
	 */
	public void updateRecordingIcon() {
		if(mVideoSourceInfo == null) {
			mHandler.removeMessages(MSG_RECORDING_OFF);
			mHandler.removeMessages(MSG_RECORDING_ON);
			mRecoderIcon.setVisibility(View.GONE);
			return;
		}
		
		if(!mIsRecording) {
			mHandler.removeMessages(MSG_RECORDING_OFF);
			mHandler.removeMessages(MSG_RECORDING_ON);
			mRecoderIcon.setVisibility(View.GONE);
		} else {
			mRecordLayout.bringToFront();
			mRecoderIcon.bringToFront();
			mRecoderIcon.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_RECORDING_OFF, 1500L);
		}
		invalidate();
		
	}
	
	/**
	 * Same as updateRecordingIcon without the bound-source check; used when record playback stops.
	 */
	public void updateRecRecordingIcon() {
		if(!mIsRecording) {
			mHandler.removeMessages(MSG_RECORDING_OFF);
			mHandler.removeMessages(MSG_RECORDING_ON);
			mRecoderIcon.setVisibility(View.GONE);
		} else {
			mRecordLayout.bringToFront();
			mRecoderIcon.bringToFront();
			mRecoderIcon.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_RECORDING_OFF, 1500L);
		}
		invalidate();
		
	}
	
	/**
	 * Set when recording starts and read by each stop path to register the file.
	 */
	private String						mVideoFileName;
	private boolean mSoftDec = false;

	/**
	 * Stops in the mode now active and shows the failure using whatever mErrorCode already holds.
	 */
	public void onPlayFail() {
		if(sRecordReviewOn) {
    		stopRecordPlay();
    	} else {
    		stopRealPlay();
    	}
		setState(STATE_FAIL);
	}
	
	/**
	 * Every branch ends with the status label brought to the front so it stays above the surface
	 * and center image.
	 */
	public void setState(int state) {
		
		mPlayStatus = state;
		bNeedRetry = false;
		switch(state) {
			// Empty look: add-source image on top, and since bNeedRetry is false a click asks for
			// a new source.
			case STATE_EMPTY:
			{
				mSurfaceView.setVisibility(View.INVISIBLE);
				mCenterImage.setImageResource(R.drawable.window_add_video_source);
				mCenterImage.setVisibility(View.VISIBLE);
				mCenterImage.bringToFront();
				mCenterImage.setOnClickListener(this);
				mProgressBar.setVisibility(View.INVISIBLE);
				mStatus.setText("");
				mBackground.setImageResource(R.drawable.none);
			}
			break;

			// Surface made visible under the spinner so frames can be drawn into it while loading.
			case STATE_LOADING:
			case STATE_REC_PLAYING:
			{
				mSurfaceView.setVisibility(View.VISIBLE);
				mCenterImage.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.bringToFront();
				mStatus.setText(getDeviceName());
			}
			break;
			
			case STATE_PLAYING:{
			    if(mSurfaceView != null) {
			    }
				mCenterImage.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mSurfaceView.setVisibility(View.VISIBLE);
				mStatus.setText(getDeviceName());
			}
			break;
			
			// Pause leaves the surface's visibility as it was.
			case STATE_PAUSE:
			{			
				mStatus.setText(getDeviceName());				
				mCenterImage.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			break;

			case STATE_FAIL:
			{
				// Set before the toast so a click on the retry image restarts playback.
				bNeedRetry = true;
				showErrorToast();
				mStatus.setText(getDeviceName());
				mSurfaceView.setVisibility(View.INVISIBLE);
				mCenterImage.setImageResource(R.drawable.window_retry_video_source);
				mCenterImage.setVisibility(View.VISIBLE);
				mCenterImage.bringToFront();
				mCenterImage.setOnClickListener(this);
				mProgressBar.setVisibility(View.INVISIBLE);
				mBackground.setImageResource(R.drawable.none);
			}
			break;
		}
		mStatus.bringToFront();
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch( id ) {
        case R.id.window_center:
        	// Retry relaunches record playback through the fragment in review mode, or live play
        	// of the bound slot otherwise.
        	if(bNeedRetry) {
        		if(sRecordReviewOn) {
        			mLivePreviewFragment.mHandler.sendEmptyMessage(LivePreviewFragment.MSG_RETRY_RECORD_PLAY);
        		} else {
        			startRealPlay(mVideoIndex, mSurfaceView);
        		}
        	} else {
        		mWindowInterface.onAddVideoSource( mUIIndex, mVideoIndex );
        	}
        	break;
		}	
	}
	
	/**
	 * Codes 61005, 61007, KEYFRAME_UNRECEIVED and 61901 add a matching string after the failure
	 * text, 61009 uses the device_offline format with the bare name, and any other code is
	 * appended as a number: code 12 with name "Gate:1" gives preview_failed formatted with "Gate:1
	 * : ", then ", 12".
	 */
	private void showErrorToast() {
		
		String text;
		if(mErrorCode == 61005) {
			String str = mContext.getResources().getString(R.string.error_61005);
			text = getResources().getString(R.string.preview_failed);
			text = String.format(text, getDeviceName() + " : ");
			text += ", " + str;
		} else if(mErrorCode == 61007) {
			String str = mContext.getResources().getString(R.string.error_61007);
			text = getResources().getString(R.string.preview_failed);
			text = String.format(text, getDeviceName() + " : ");
			text += ", " + str;
		} else if(mErrorCode == KEYFRAME_UNRECEIVED) {
			String str = mContext.getResources().getString(R.string.error_61100);
			text = getResources().getString(R.string.preview_failed);
			text = String.format(text, getDeviceName() + " : ");
			text += ", " + str;
		} else if(mErrorCode == 61901) {
			String str = mContext.getResources().getString(R.string.error_61901);
			text = getResources().getString(R.string.preview_failed);
			text = String.format(text, getDeviceName() + " : ");
			text += ", " + str;
		} else if(mErrorCode == 61009) {
			text = getResources().getString(R.string.device_offline);
			text = String.format(text, getDeviceName());
		} else {
			text = getResources().getString(R.string.preview_failed);
			text = String.format(text, getDeviceName() + " : ");
			text += ", " + mErrorCode;
		}
		
		
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	public boolean canBeMoved(){
		return mPlayStatus == STATE_LOADING || mPlayStatus == STATE_PLAYING
				|| mPlayStatus == STATE_FAIL;
	}
	
	private String getDeviceName() {
		return	deviceName;
	}

  /**
   * Committed pinch scale, multiplied by each finished gesture and reset to 1 by
   * resetSurfaceViewPos at every start.
   */
  public float             mScaleValue = 1;
  public PointF            mMidPoint = new PointF();

  public int mShiftX = 0;
  public int mShiftY = 0;
  
  /**
   * Enables or disables the pinch gesture by attaching or detaching the shared listener.
   */
  public void set_E_Enlargement(boolean enable){
	  if(enable){
		  mTouchListener.setContainer(this);
		  setOnTouchListener(mTouchListener);
	  }else{
		  setOnTouchListener(null);
	  }
  }
  
  private MyTouchListener mTouchListener = new MyTouchListener();
  
  /**
   * Inner class, so mScaleValue, mMidPoint and the shift fields belong to the enclosing tile.
   * Touches count only while mContainer plays, yet every event is consumed.
   */
  class MyTouchListener implements View.OnTouchListener{
	  private int WORK_MODE_NONE = 0;
	  private int WORK_MODE_SCALE = 1;
	  private int WORK_MODE_MOVE = 2;
	  
	  private LivePreviewContainer mContainer = null;
	  private int mWorkMode = 0;
	  private double mDownDistance = -1;
	  private double mMoveDistance = -1;
	  
	  public void setContainer(LivePreviewContainer container){
		  mContainer = container;
	  }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(mContainer.mPlayId != -1){
			// A first finger resets both distances; a second finger resets only the start distance
			// before onTouchDown measures it.
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
				mDownDistance = -1;
				mMoveDistance = -1;
				onTouchDown(event);
			}
			if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
				mDownDistance = -1;
			 	onTouchDown(event);
			}
			if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
				onTouchMove(event);
			}
			// Only the last finger going up ends the gesture; lifting one of two fingers keeps
			// scale mode.
			if(event.getActionMasked() == MotionEvent.ACTION_UP){
				Log.d("zjc", "ACTION_UP: ");
			 	exitWorkMode();
			}
			if(event.getActionMasked() == MotionEvent.ACTION_OUTSIDE){
				Log.d("zjc", "ACTION_OUTSIDE: ");
			 	exitWorkMode();
			}
		}
		return true;
	}
	
	/**
	 * Scale is current span over start span times the committed scale: starting 200 px apart, now
	 * 300, committed 1 gives 1.5.
	 */
	private void onTouchMove(MotionEvent event){
		int pointCount = event.getPointerCount();
		Log.d("zjc", "onTouchMove: "+pointCount);
		if(pointCount == 1 && mWorkMode == WORK_MODE_MOVE){
			// moving is not handled
		}else if(pointCount == 2 && mWorkMode == WORK_MODE_SCALE){
			// Start span is measured here if touch-down could not set it.
			if(mDownDistance == -1){
				mDownDistance = Math.sqrt((event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0)));
				mMidPoint.x = Math.abs(event.getX(1) - event.getX(0)) - mShiftX;
				mMidPoint.y = Math.abs(event.getY(1) - event.getY(0)) - mShiftY;
				
			}
			mMoveDistance = Math.sqrt((event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0)));
			float value = (float)(mMoveDistance/mDownDistance);
			value *= mScaleValue;
			Log.d("zjc", "value: "+value);
			mContainer.setScaleValue(value);
		}
	}
	  
	/**
	 * One finger selects move mode, two select scale mode and record the start span; a third
	 * finger leaves the mode unchanged.
	 */
	private void onTouchDown(MotionEvent event){
		int pointCount = event.getPointerCount();
		Log.d("zjc", "onTouchDown: "+pointCount);
		if(pointCount == 1){
			mWorkMode = WORK_MODE_MOVE;
		}else if(pointCount == 2){
			mWorkMode = WORK_MODE_SCALE;
			mDownDistance = Math.sqrt((event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0)));
			// Until a move, the fingers are as far apart as at touch-down: a ratio of 1.
			mMoveDistance = mDownDistance;
			mMidPoint.x = Math.abs(event.getX(1) - event.getX(0)) - mShiftX;
			mMidPoint.y = Math.abs(event.getY(1) - event.getY(0)) - mShiftY;
			Log.d("zjc", "mDownDistance1: "+mDownDistance);
		}
	}
	
	/**
	 * Commits the gesture's ratio into mScaleValue: after 1.5, a pinch from 100 px to 50 px
	 * commits 0.75.
	 */
	private void exitWorkMode(){
		if(mWorkMode == WORK_MODE_SCALE){
			float value = (float)(mMoveDistance/mDownDistance);
			value =mScaleValue * value;
			mScaleValue = value;
		}
		mWorkMode = WORK_MODE_NONE;
	}
  }
  
  


  /**
   * Restores the surface to fill its parent with no offset and a scale of 1, so each playback
   * starts unzoomed.
   */
  private void resetSurfaceViewPos(){
	  ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
	  lp.width = LayoutParams.MATCH_PARENT;
	  lp.height = LayoutParams.MATCH_PARENT;
	  mSurfaceView.setLayoutParams(lp);
	  mSurfaceView.setTranslationX(0);
	  mSurfaceView.setTranslationY(0);
	  mScaleValue = 1;
  }
  
  private void setScaleValue(float value){
  }
  
  /**
   * Stops live play, then stores 61009, which showErrorToast turns into the device-offline
   * message.
   */
  public void onDeviceOffline() {
	  stopRealPlay();
	  mErrorCode = 61009;
      setState(STATE_FAIL);
  }
}
