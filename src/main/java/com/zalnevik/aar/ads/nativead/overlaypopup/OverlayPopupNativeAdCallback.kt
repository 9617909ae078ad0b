package com.zalnevik.aar.ads.nativead.overlaypopup

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Overlay Popup Native Ad Callback Interface
 * 
 * Callback interface dành riêng cho Overlay Popup Native Ad
 * Người dùng sẽ implement callback này để nhận các sự kiện
 * liên quan đến overlay popup native ads.
 * 
 * Callbacks có tiền tố onONAPopup để phân biệt với các loại native ads khác.
 */
interface OverlayPopupNativeAdCallback {
    /**
     * Khi quảng cáo load thành công
     * @param ad Model của quảng cáo đã load
     */
    fun onONAPopupLoaded(ad: NativeAdInfo)
    
    /**
     * Khi quảng cáo load thất bại
     * @param adUnit Ad Unit ID của quảng cáo
     * @param errorCode Mã lỗi
     * @param error Thông báo lỗi
     */
    fun onONAPopupFailedToLoad(adUnit: String, errorCode: Int, error: String)
    
    /**
     * Khi quảng cáo được hiển thị trên màn hình
     * @param ad Model của quảng cáo đang hiển thị
     */
    fun onONAPopupDisplayed(ad: NativeAdInfo)
    
    /**
     * Khi người dùng mở (click) vào quảng cáo
     * @param ad Model của quảng cáo
     */
    fun onONAPopupOpened(ad: NativeAdInfo)
    
    /**
     * Khi người dùng click vào quảng cáo
     * @param ad Model của quảng cáo
     */
    fun onONAPopupClicked(ad: NativeAdInfo)
    
    /**
     * Khi quảng cáo được đóng
     * @param ad Model của quảng cáo
     */
    fun onONAPopupClosed(ad: NativeAdInfo)
    
    /**
     * Khi quảng cáo sẵn sàng để hiển thị
     */
    fun onONAPopupDisplayable()
    
    /**
     * Khi có paid impression (thông tin doanh thu)
     * @param ad Model của quảng cáo
     * @param paidInfo Thông tin trả phí
     */
    fun onONAPopupPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
}
