/*
 * Loads the native SDK and player libraries when the class initialises, and routes static
 * callbacks to UI objects. Instance setters store the main activity and two fragments in static
 * fields. The two notification callbacks check their field for null, so one that arrives before
 * its setter does nothing. StreamUrlCallBackFunc picks one entry from a stream list: it drops
 * streams above 2073600 pixels or from unlisted vendors, and tracks the smallest and largest
 * remaining areas both overall and among "OriginalStream" entries. It then returns the index that
 * matches the resolution setting, or 0xFFFF.
 */
package com.dallalix.platform2mc.ntv;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.dallalix.platform2mc.struct.StreamUrlInfo;
import com.dallalix.platform2mc.struct.StreamUrlList;
import com.dallalix.platform2mc.ui.DeviceListFragment;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

public class IPhoenixSDKEx extends IPhoenixSDK {
	static {
		// The libraries load once, at class initialisation; if one is missing, System.loadLibrary
		// throws UnsatisfiedLinkError and the class fails to initialise.
		System.loadLibrary("osp");
		System.loadLibrary("unicommon");
		System.loadLibrary("uniplay");
		System.loadLibrary("urlplaysdk");
		System.loadLibrary("McuSDK_AndroidJni");
	}
    
    public static void myCallbackFunc() {
    	if (mMainActivity != null) {
    		mMainActivity.getSubscriptNotify();
    	}
    }
    
    public static void myEventCallBackFunc() {
    	
    	Log.d("[IPhoenix][IPhoenixSDK]", "myEventCallBackFunc()");
    	
    	if (mLivePreviewFragment != null) {
    		mLivePreviewFragment.msgEventCallBack();
    	}
    }
    
    public void SetMainActivityCtx(MainActivity inMainActivity) {
    	mMainActivity = inMainActivity;
    }
    
    public void SetFragmentCtx(Fragment inFragment) {
		// The cast throws ClassCastException unless the fragment is a DeviceListFragment.
		mFragment = (DeviceListFragment) inFragment;
	}
	
	public void SetLivePreviewFragmentCtx(Fragment inFragment) {
		mLivePreviewFragment = (LivePreviewFragment) inFragment;
	}
	

    /**
     * Static so that the static callbacks can reach them; nothing in this class resets them to
     * null.
     */
    static MainActivity mMainActivity;
    static DeviceListFragment mFragment;
    static LivePreviewFragment mLivePreviewFragment;

	
	private static final String TAG = "[IPhoenix][IPhoenixSDK]";
	
	public static int StreamUrlCallBackFunc(StreamUrlList temUrlList)
	{
		// 0xFFFF marks no selection; it is returned when no stream survives the filters or when no
		// branch below assigns an index.
		int nSelUrlIdx = 0xFFFF;
		boolean bIsFirstRawVid = false;
		// The Mutil values hold width-times-height areas; the Raw ones cover only "OriginalStream"
		// entries and stay 0 when none is seen.
		int nRawHighDefinitionIndex = 0xFFFF, nRawVidFluentIndex = 0xFFFF,nRawHighDefinitionMutil = 0,nRawVidFluentMutil = 0,nRawVidCount = 0;
		boolean bIsFirstSelUrl = false;
		int nFluentIndex = 0xFFFF,nFluentMutil = 0,nHighDefinitionMutil = 0,nHighDefinitionIndex = 0xFFFF;
		int currentSolution=Constant.sCurrentresolution;
		
		// 2073600 is 1920 times 1080; only areas strictly above it are skipped, so 1920x1080
		// itself is kept.
		int maxSupportSolution = 2073600;//java支持的分辨率

		StreamUrlInfo[] streamUrl=temUrlList.getM_StreamUrl();
        // The loop trusts this count rather than the array length, so the array must hold at least
        // count entries.
        int count = temUrlList.getM_byUrlNum();
        
		for(int nUrlIdx=0; nUrlIdx<count; nUrlIdx++) {
			
			LogEx.d(2, "StreamUrlCallBackFunc", "nUrlIdx: " + nUrlIdx);
			LogEx.d(2, "StreamUrlCallBackFunc", "streamUrl[nUrlIdx].m_dwHeight: " + streamUrl[nUrlIdx].m_dwHeight);
			LogEx.d(2, "StreamUrlCallBackFunc", "streamUrl[nUrlIdx].m_dwWidth: " + streamUrl[nUrlIdx].m_dwWidth);
			LogEx.d(2, "StreamUrlCallBackFunc", "streamUrl[nUrlIdx].m_manuFactory: " + streamUrl[nUrlIdx].m_manuFactory);

			if((streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth)>maxSupportSolution){//过滤超出支持的分辨率
				continue;
			}
			//过滤掉其场商可能不支持的流
			if(!(streamUrl[nUrlIdx].m_manuFactory.equalsIgnoreCase("dallalix")||streamUrl[nUrlIdx].m_manuFactory.startsWith("GB_")||streamUrl[nUrlIdx].m_manuFactory.length()==0)){
				// Reached for vendors other than "dallalix" in any case, names starting "GB_", or
				// an empty name.
				continue;
			}
			
			// The first kept stream seeds both extremes; the strict comparisons below then keep
			// the earliest stream among equal areas.
			if(bIsFirstSelUrl == false)
				{			
					nFluentIndex = nUrlIdx;
					nHighDefinitionIndex = nUrlIdx;
					nFluentMutil = streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
					nHighDefinitionMutil = streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
				
					bIsFirstSelUrl = true;
				}
			
			if(streamUrl[nUrlIdx].m_szDesc.equalsIgnoreCase("OriginalStream")){			
				if(bIsFirstRawVid == false)	{
					nRawVidFluentMutil = streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
					nRawHighDefinitionMutil = streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
					nRawVidFluentIndex = nUrlIdx;
					nRawHighDefinitionIndex = nUrlIdx;
					
					bIsFirstRawVid = true;
				}
				if(streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth < nRawVidFluentMutil){
					nRawVidFluentMutil =streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
					nRawVidFluentIndex = nUrlIdx;
                }
				
				if(streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth > nRawHighDefinitionMutil){
					nRawHighDefinitionMutil =streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
					nRawHighDefinitionIndex = nUrlIdx;		
                }
				
				nRawVidCount++;
            }
			
			if(streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth < nFluentMutil){
				nFluentMutil =streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
				nFluentIndex = nUrlIdx;
            }
			
			if(streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth > nHighDefinitionMutil){
				nHighDefinitionMutil =streamUrl[nUrlIdx].m_dwHeight*streamUrl[nUrlIdx].m_dwWidth;
				nHighDefinitionIndex = nUrlIdx;		
            }	
		}
		
		
		
		// 0: 流畅, 1: 高清
		if(currentSolution==Constant.RESOLUTION_NORMAL)
			{
				// Raw streams are a subset of the kept ones, so the raw minimum can at best equal
				// the overall minimum; on that tie the raw stream wins. Example: kept areas
				// 2073600 and 101376, both raw, plus 405504, not raw, give a raw and overall
				// minimum of 101376, so that raw stream is selected.
				if((true == bIsFirstSelUrl) && (nRawVidFluentMutil <= nFluentMutil)&&(nRawVidFluentMutil !=0))
					{
						nSelUrlIdx = nRawVidFluentIndex;
					}
				else
				{
					nSelUrlIdx = nFluentIndex;
				}
			}
		else if(currentSolution==Constant.RESOLUTION_BETTER)
		{
			// Ties again favour the raw stream. With no raw stream the raw area is 0, so a larger
			// overall area wins; if every kept area is 0, the raw index 0xFFFF is returned.
			if(nRawHighDefinitionMutil >= nHighDefinitionMutil){
				nSelUrlIdx = nRawHighDefinitionIndex;
			}else{
				nSelUrlIdx = nHighDefinitionIndex;
			}
		}
		// Record review overrides the resolution choice with the highest-definition stream.
		if(Constant.sRecordReviewOn)
		{
			if(nRawHighDefinitionMutil >= nHighDefinitionMutil){
				nSelUrlIdx = nRawHighDefinitionIndex;
			}else{
				nSelUrlIdx = nHighDefinitionIndex;
			}
		}
		LogEx.d(2, "StreamUrlCallBackFunc", "nSelUrlIdx: " + nSelUrlIdx);
		
        return nSelUrlIdx;
    }
}
