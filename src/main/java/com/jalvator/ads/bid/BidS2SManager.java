/*
 * Runs one server-to-server bid round for a placement and returns the prices by instance id.
 * buildBidRequest keeps only entries with bid type 1 whose adapter yields a non-empty bid token,
 * then adds device metadata that the singleton caches lazily in its fields. requestBid posts that
 * request and turns each returned bid into a BidInfo keyed by instance id. Each BidInfo carries a
 * BidNotify that fires the bid's win or loss URLs later, rewritten through the winning entry's
 * adapter when one exists. The callback receives null when nothing could be sent, an empty array
 * on a network error, or the filled array after the round is reported.
 */
package com.jalvator.ads.bid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.common.NetWorkTypeUtils;
import com.jalvator.ads.ad.data.AdExtraInfo;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.ADOkHttpUtility;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.bean.BidResponse;
import com.jalvator.ads.bid.bean.BidS2SBidResponse;
import com.jalvator.ads.bid.bean.BidS2SResultDataResponse;
import com.jalvator.ads.bid.bean.BidS2SResultResponse;
import com.jalvator.ads.optActualAd.ad.ActualAdAdapterControl;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optBean.net.AdBidReq;
import com.jalvator.ads.optLib.net.ApiException;
import com.jalvator.ads.optLib.net.ICallback;
import com.jalvator.ads.optLib.net.RequestHelper;
import com.jalvator.ads.optNet.ApiServiceManager;

import java.util.ArrayList;
import java.util.List;

public class BidS2SManager {

    private int screenHeight;
    private int screenWidth;
    private String packageName;
    private String operatorName;

    /**
     * Eagerly created singleton, so the cached screen size, package name, operator name and mccmnc
     * fields are shared by every caller; the getters that fill them are synchronized on this
     * instance.
     */
    private static final BidS2SManager instance = new BidS2SManager();

    private BidS2SManager() {
    }

    public static BidS2SManager getInstance() {
        return instance;
    }

    /**
     * 执行竞价请求
     *
     * @param placementKey 版位ID
     * @param infos        竞价信息集合
     * @param callback     竞价回调
     */
    public void requestBid(Context context, String placementKey, List<OptAdInfoInner> infos, BidS2SCallBack callback) {

        // An empty placement key or entry list ends the round before any network call, with a null
        // result rather than an empty array.
        if ((TextUtils.isEmpty(placementKey) || infos == null || infos.isEmpty())) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        OptAdInfoInner optAdInfo = null;
        AdExtraInfo adExtraInfo = null;
        // Only the first entry's extra info is kept, and it is used solely for the report sent
        // after a successful response.
        if (infos != null && infos.size() > 0) {
            optAdInfo = infos.get(0);
            if (optAdInfo != null) {
                adExtraInfo = optAdInfo.getAdExtraInfo();
            }
        }
        final AdBidReq request = buildBidRequest(context, placementKey, infos);
        // buildBidRequest returns a request with an empty bid list when no entry has bid type 1
        // plus a token, so that case also yields null without sending.
        if (request == null || request.getBids().isEmpty()) {
            AdLog.d("BidS2SManager bid 请求包体为空");
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        // Start time for the round-trip duration passed to AdEventUtil.reportS2SBid.
        final long start = System.currentTimeMillis();
        final AdExtraInfo finalAdExtraInfo = adExtraInfo;
        RequestHelper.subscribe(ApiServiceManager.getInstance().getApi().bid(request),
                null, new ICallback<BidResponse>() {
                    @Override
                    public void onSuccess(BidResponse response) {
                        AdLog.d("BidS2SManager bid 结束");
                        // With a null callback the response is dropped and the round is not
                        // reported.
                        if (callback != null) {
                            // Keyed by instance id; if two results share an id, put replaces the
                            // earlier BidInfo, so only the last one survives.
                            LongSparseArray<BidInfo> resultList = new LongSparseArray<>();
                            if (response != null && response.getData() != null && response.getData().getResults() != null) {
                                for (BidS2SResultResponse resultResponse : response.getData().getResults()) {
                                    // Results lacking data or a bid are skipped, so the array can
                                    // end up empty even though the response arrived.
                                    if (resultResponse.getData() != null) {
                                        final BidS2SResultDataResponse data = resultResponse.getData();
                                        if (data != null) {
                                            String currency = data.getCur();
                                            if (data.getBid() != null) {
                                                final BidS2SBidResponse bid = data.getBid();
                                                BidInfo bidInfo = new BidInfo(bid.getPrice(), currency, bid.getPayload(), new BidNotify() {
                                                    @Override
                                                    public void onBidWin(OptAdInfoInner win, OptAdInfoInner lose) {
                                                        String nUrl = bid.getnUrl();
                                                        String bUrl = bid.getbUrl();
                                                        if (win == null) {
                                                            if (!TextUtils.isEmpty(nUrl)) {
                                                                ADOkHttpUtility.getAsync(nUrl);
                                                            }
                                                            if (!TextUtils.isEmpty(bUrl)) {
                                                                ADOkHttpUtility.getAsync(bUrl);
                                                            }
                                                            return;
                                                        }

                                                        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(win.getPlatformId());
                                                        if (adapter == null) {
                                                            if (!TextUtils.isEmpty(nUrl)) {
                                                                ADOkHttpUtility.getAsync(nUrl);
                                                            }
                                                            if (!TextUtils.isEmpty(bUrl)) {
                                                                ADOkHttpUtility.getAsync(bUrl);
                                                            }
                                                        } else {
                                                            if (!TextUtils.isEmpty(nUrl)) {
                                                                String url = adapter.buildWinUrl(nUrl, win, win.getRealEcpm());
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    ADOkHttpUtility.getAsync(url);
                                                                }
                                                            }

                                                            if (!TextUtils.isEmpty(bUrl)) {
                                                                String url = adapter.buildWinUrl(bUrl, win, win.getRealEcpm());
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    ADOkHttpUtility.getAsync(url);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onBidLose(OptAdInfoInner win, OptAdInfoInner lose, BidLoseReason loseReason) {
                                                        // A loss notice is sent only when the bid carries an
                                                        // lUrl.
                                                        if (TextUtils.isEmpty(bid.getlUrl())) {
                                                            return;
                                                        }

                                                        if (win == null) {
                                                            ADOkHttpUtility.getAsync(bid.getlUrl());
                                                        } else {
                                                            BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(win.getPlatformId());
                                                            if (adapter == null) {
                                                                ADOkHttpUtility.getAsync(bid.getlUrl());
                                                            } else {
                                                                // Price passed to the loss URL: the losing entry's
                                                                // real eCPM when it is given, otherwise the winner's
                                                                // plus 0.2, e.g. a winner at 1.5 with a null lose
                                                                // gives 1.7.
                                                                double loseBid = win.getRealEcpm() + 0.2;
                                                                if (lose != null) {
                                                                    loseBid = lose.getRealEcpm();
                                                                }
                                                                final String url = adapter.buildLoseUrlWithReason(bid.getlUrl(), win, loseBid, loseReason);
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    ADOkHttpUtility.getAsync(url);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                                // Instance ids in the response are matched back to
                                                // the ids sent in each BidData.
                                                resultList.put(resultResponse.getInstanceId(), bidInfo);
                                            }
                                        }
                                    }
                                }
                            }
                            // The report includes the full request text, the result array and the
                            // elapsed milliseconds, for example 350 when the response arrives 350
                            // ms after start.
                            AdEventUtil.reportS2SBid(placementKey, finalAdExtraInfo, request.toString(), resultList, System.currentTimeMillis() - start);
                            callback.onResult(resultList);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        AdLog.d("BidS2SManager bid 异常 : " + e.getMessage());
                        if (callback != null) {
                            // A failed call yields an empty array, not null, so callers can tell a
                            // network error from a round that was never sent.
                            LongSparseArray<BidInfo> resultList = new LongSparseArray<>();
                            callback.onResult(resultList);
                        }
                    }
                });

    }

    /**
     * 构建请求参数
     */
    private AdBidReq buildBidRequest(Context context, String placementKey, List<OptAdInfoInner> infos) {
        // 广告信息参数
        if (infos == null || infos.isEmpty()) {
            // Null only for an empty list; a list with no qualifying entries still returns a
            // request object whose bid list is empty.
            return null;
        }
        AdBidReq request = new AdBidReq();
        List<AdBidReq.BidData> bids = new ArrayList<>();
        AdBidReq.Metadata metadata = new AdBidReq.Metadata();
        // The list and metadata are attached before being filled, so entries added in the loop
        // land in the returned request.
        request.setBids(bids);
        request.setMetadata(metadata);
        // Set when any qualifying entry has platform id 12; it forces the metadata test flag to 0
        // below.
        boolean isAppLovinTest = false;

        for (OptAdInfoInner info : infos) {
            // only S2S bidding entries are sent
            if (info.getBidType() != 1) {
                continue;
            }
            if (info.getPlatformId() == 12) {
                isAppLovinTest = true;
            }
            String bidToken = null;
            BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(info.getPlatformId());
            if (adapter != null) {
                BaseBidConfig bidConfig = adapter.getBidConfig();
                if (bidConfig != null) {
                    bidToken = bidConfig.getBidToken(context);
                }
            }

            // An entry whose platform has no adapter, no bid config or an empty token is left out
            // of the request rather than sent without a buyer uid.
            if (TextUtils.isEmpty(bidToken)) {
                continue;
            }
            AdBidReq.BidData bid = new AdBidReq.BidData();
            bid.setBuyerUid(bidToken);
            bid.setInstanceId(info.getInstanceId());
            bid.setPlacementKey(placementKey);
            // Requested size depends on ad type: 1 gives 320x50, 3 gives 1200x627, 8 gives
            // 300x250, and every other type 768x1024.
            switch (info.getAdType()) {
                case 1:
                    bid.setWidth(320);
                    bid.setHeight(50);
                    break;
                case 3:
                    bid.setWidth(1200);
                    bid.setHeight(627);
                    break;
                case 8:
                    bid.setWidth(300);
                    bid.setHeight(250);
                    break;
                default:
                    bid.setWidth(768);
                    bid.setHeight(1024);
                    break;
            }
            bids.add(bid);
        }
        // With no bids the metadata is left unfilled and the device queries below are skipped;
        // requestBid treats the empty list as nothing to send.
        if (bids.size() <= 0) {
            return request;
        }

        // Test is 1 only when ADLibUtils reports test mode and no entry has platform id 12; in
        // every other case it is 0.
        if (ADLibUtils.isTestMode() && !isAppLovinTest) {
            metadata.setTest(1);
        } else {
            metadata.setTest(0);
        }

        // The advertising id is fetched on every build, while the screen size, package, carrier
        // and mccmnc come from the cached getters below.
        metadata.setIfa(getIfa(context));
        metadata.setMake(Build.BRAND);
        metadata.setModel(Build.MODEL);
        metadata.setW(getScreenWidth());
        metadata.setH(getScreenHeight());
        metadata.setAppv(ADLibUtils.getAppVersionName(context));
        metadata.setOsv(Build.VERSION.RELEASE);
        metadata.setBundle(getPackageName(context));
        metadata.setCarrier(getOperatorName(context));
        metadata.setMccmnc(getMccmnc(context));
        metadata.setConnectiontype(getConnectionType(context));
        // COPPA is always sent as 0, whatever the entries contain.
        metadata.setCoppa(0);

        return request;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型，未知(0)、局域网(1)、WIFI(2)、2G(4)、3G(5)、4G(6)、5G(7)
     */
    public static String getConnectionType(Context context) {
        // Each NetWorkTypeUtils network type maps to the code string listed above; any type not
        // named, such as an unknown one, falls to "0".
        switch (NetWorkTypeUtils.getNetworkType(context)) {
            case NETWORK_4G:
                return "6";
            case NETWORK_3G:
                return "5";
            case NETWORK_2G:
                return "4";
            case NETWORK_5G:
                return "7";
            case NETWORK_WIFI:
                return "2";
            case NETWORK_ETHERNET:
                return "1";
            default:
                return "0";
        }
    }

    /**
     * Cached network operator code, filled on first use by getMccmnc.
     */
    private String mccmnc;

    private synchronized String getMccmnc(Context context) {
        // An empty value is queried again on the next call, so a device with no operator code
        // keeps asking TelephonyManager each round.
        if (TextUtils.isEmpty(mccmnc)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mccmnc = telephonyManager.getNetworkOperator();
        }
        return mccmnc;
    }

    private synchronized String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    private synchronized int getScreenWidth() {
        // Zero or negative sizes count as not yet known and are fetched again, so a failed read is
        // retried on later requests.
        if (screenWidth <= 0) {
            screenWidth = ADLibUtils.getScreenWidth();
        }
        return screenWidth;
    }

    private synchronized int getScreenHeight() {
        if (screenHeight <= 0) {
            screenHeight = ADLibUtils.getScreenHeight();
        }
        return screenHeight;
    }

    private synchronized String getOperatorName(Context context) {
        // As with mccmnc, an empty operator name is not cached and is re-read from
        // TelephonyManager each time.
        if (TextUtils.isEmpty(operatorName)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getNetworkOperatorName();
        }
        return operatorName;
    }

    private synchronized String getIfa(Context context) {
        // Not cached: the id is re-read on every request build.
        return ADLibUtils.getAdInfoSecondary(context);
    }

    /**
     * Receives null when no request was sent, an empty array after a network error, and otherwise
     * the bids keyed by instance id.
     */
    public interface BidS2SCallBack {
        void onResult(LongSparseArray<BidInfo> results);
    }
}
