package com.zalnevik.aar.ads.nativead.overlaypopup

import android.app.Activity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Overlay Popup Native Ad Manager
 * 
 * Quản lý riêng cho quảng cáo Native dạng Overlay Popup
 * Kết hợp cả preload và display overlay popup ads
 */
object OverlayPopupNativeAdManager {
    private const val TAG = "OverlayPopupNativeAdManager"
    
    // Instance của một popup overlay theo alias: cấu hình, preloader và displayer
    data class OverlayPopupInstance(
        var config: AndroidNAConfig? = null,
        val preloader: OverlayPopupNativeAdPreloader,
        val displayer: OverlayPopupDisplayer
    )
    
    /**
     * This map is shared across the whole process and has no locking, so calls from different
     * threads are not coordinated here.
     */
    private val overlayPopups = mutableMapOf<String, OverlayPopupInstance>()
    
    /**
     * Đăng ký cấu hình cho một popup overlay
     * Nếu alias đã tồn tại thì sẽ ghi đè cấu hình cũ.
     * @param alias Alias để phân biệt popup này với popup khác
     * @param config Cấu hình cho popup overlay
     */
    @JvmStatic
    fun setConfig(
        alias: String,
        config: AndroidNAConfig,
        activity: Activity
    ) {
        val instance = getOverlayPopupInstance(alias, activity)
        instance.config = config
        /**
         * The cache is dropped whenever a config is set, so ads loaded under a previous config are
         * never served with the new one. On a first registration the cache is simply empty.
         */
        instance.preloader.clearAll()
        Logger.d(TAG, "Config set for overlay popup alias=$alias")
    }
    
    /**
     * Lấy cấu hình hiện tại của popup overlay
     * @param alias Alias của popup
     * @return Cấu hình hoặc null nếu chưa đăng ký
     */
    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        // Returns null both for an unknown alias and for one created by setCallback or a preload
        // before setConfig.
        return overlayPopups[alias]?.config
    }
    
    /**
     * Kiểm tra xem có ads sẵn sàng cho alias không
     * @param alias Alias của popup
     * @return true nếu có ít nhất 1 ad sẵn sàng
     */
    @JvmStatic
    fun isReady(alias: String): Boolean {
        // An unknown alias counts as not ready instead of failing.
        return overlayPopups[alias]?.preloader?.hasAvailableAd() ?: false
    }
    
    /**
     * Đăng ký callback cho popup overlay
     * @param alias Alias của popup
     * @param activity Activity context
     * @param callback Callback nhận các sự kiện
     */
    @JvmStatic
    fun setCallback(
        alias: String,
        activity: Activity,
        callback: OverlayPopupNativeAdCallback
    ) {
        val instance = getOverlayPopupInstance(alias, activity)
        // Both parts receive the same callback, so load events from the preloader and display
        // events from the displayer arrive at one object.
        instance.preloader.setCallback(callback)
        instance.displayer.setCallback(callback)
        Logger.d(TAG, "Callback set for overlay popup alias=$alias")
    }
    
    // ========== PRELOAD INTERFACE ==========
    
    /**
     * Preload một ad cụ thể cho alias
     * @param alias Alias của popup
     * @param adUnitId Ad Unit ID cần preload
     * @param activity Activity context
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        val instance = getOverlayPopupInstance(alias, activity)
        val config = instance.config
        
        // An instance has already been created by this point, so preloading an unregistered alias
        // still leaves an entry with a null config behind.
        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        
        instance.preloader.preloadOne(activity, adUnitId, config)
        Logger.d(TAG, "Preload one ad for overlay popup alias=$alias, adUnit=$adUnitId")
    }
    
    /**
     * Preload tất cả ads cho alias
     * @param alias Alias của popup
     * @param activity Activity context
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        val instance = getOverlayPopupInstance(alias, activity)
        val config = instance.config
        
        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        
        instance.preloader.preloadAll(activity, config)
        Logger.d(TAG, "Preload all ads for overlay popup alias=$alias")
    }
    
    // ========== DISPLAY INTERFACE ==========
    
    /**
     * Hiển thị overlay popup với nút đóng bằng tay tại vị trí chỉ định
     * @param alias Alias của popup
     * @param activity Activity để gắn overlay vào
     * @param layoutName Tên của custom layout dùng cho native ad
     * @param timeShow Thời gian hiển thị popup
     * @param timeReload Thời gian reload ad
     * @param xDp Tọa độ X (tính bằng dp)
     * @param yDp Tọa độ Y (tính bằng dp)
     * @param adWidthDp Chiều rộng popup (tính bằng dp)
     * @param adHeightDp Chiều cao popup (tính bằng dp)
     */
    @JvmStatic
    fun showManualCloseAtCoordinate(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float
    ) {
        // Show calls do not create an instance, so the alias must first appear through setConfig,
        // setCallback or a preload. No config or readiness check is made here.
        val instance = overlayPopups[alias]
        if (instance == null) {
            Logger.e(TAG, "Overlay popup instance not found for alias=$alias")
            return
        }
        
        instance.displayer.startManualClose(
            activity, layoutName, timeShow, timeReload,
            xDp, yDp, adWidthDp, adHeightDp
        )
        Logger.d(TAG, "Show manual close overlay popup for alias=$alias")
    }
    
    /**
     * Hiển thị overlay popup với nút đóng tự động tại vị trí chỉ định
     * @param alias Alias của popup
     * @param activity Activity để gắn overlay vào
     * @param layoutName Tên của custom layout dùng cho native ad
     * @param timeShow Thời gian hiển thị trước khi tự động đóng
     * @param timeReload Thời gian reload ad
     * @param xDp Tọa độ X (tính bằng dp)
     * @param yDp Tọa độ Y (tính bằng dp)
     * @param adWidthDp Chiều rộng popup (tính bằng dp)
     * @param adHeightDp Chiều cao popup (tính bằng dp)
     */
    @JvmStatic
    fun showAutoCloseAtCoordinate(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float
    ) {
        val instance = overlayPopups[alias]
        if (instance == null) {
            Logger.e(TAG, "Overlay popup instance not found for alias=$alias")
            return
        }
        
        instance.displayer.startAutoClose(
            activity, layoutName, timeShow, timeReload,
            xDp, yDp, adWidthDp, adHeightDp
        )
        Logger.d(TAG, "Show auto close overlay popup for alias=$alias")
    }
    
    /**
     * Ẩn overlay popup hiện tại
     * @param alias Alias của popup
     */
    @JvmStatic
    fun hide(alias: String) {
        // A missing alias only logs a warning, so hide, close and stop can be called safely before
        // anything is shown.
        val instance = overlayPopups[alias]
        if (instance == null) {
            Logger.w(TAG, "Overlay popup instance not found for alias=$alias")
            return
        }
        instance.displayer.hide()
        Logger.d(TAG, "Hide overlay popup for alias=$alias")
    }
    
    /**
     * Đóng overlay popup hiện tại
     * @param alias Alias của popup
     */
    @JvmStatic
    fun close(alias: String) {
        val instance = overlayPopups[alias]
        if (instance == null) {
            Logger.w(TAG, "Overlay popup instance not found for alias=$alias")
            return
        }
        instance.displayer.closeOverlay()
        Logger.d(TAG, "Close overlay popup for alias=$alias")
    }
    
    /**
     * Dừng popup cho alias
     * @param alias Alias của popup
     */
    @JvmStatic
    fun stop(alias: String) {
        val instance = overlayPopups[alias]
        if (instance == null) {
            Logger.w(TAG, "Overlay popup instance not found for alias=$alias")
            return
        }
        instance.displayer.stop()
        Logger.d(TAG, "Stop overlay popup for alias=$alias")
    }
    
    // ========== UTILITY INTERFACE ==========
    
    /**
     * Lấy ad đã preload theo Ad Unit ID cho alias cụ thể
     * @param alias Alias của popup
     * @param adUnitId Ad Unit ID cần lấy
     * @return NativeAd hoặc null
     */
    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        return overlayPopups[alias]?.preloader?.getPreloadedAd(adUnitId)
    }
    
    /**
     * Lấy NativeAdInfo model (không phải Android ad object) theo Ad Unit ID cho alias cụ thể
     * @param alias Alias của popup
     * @param adUnitId Ad Unit ID cần lấy
     * @return NativeAdInfo hoặc null
     */
    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return overlayPopups[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }
    
    /**
     * Kiểm tra có ad đã preload hay không cho Ad Unit ID và alias cụ thể
     * @param alias Alias của popup
     * @param adUnitId Ad Unit ID cần kiểm tra
     * @return true nếu có ad đã preload
     */
    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        return overlayPopups[alias]?.preloader?.hasPreloadedAd(adUnitId) ?: false
    }
    
    /**
     * Lấy tất cả NativeAdInfo models đã preload cho alias cụ thể
     * @param alias Alias của popup
     * @return Map<AdUnitId, NativeAdInfo>
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        // An unknown alias yields an empty map, never null.
        return overlayPopups[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }
    
    /**
     * Lấy số lượng ads đã preload cho alias cụ thể
     * @param alias Alias của popup
     * @return Số lượng ads đã preload
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        return overlayPopups[alias]?.preloader?.getPreloadedCount() ?: 0
    }
    
    /**
     * Xóa ad khỏi cache
     * @param alias Alias của popup
     * @param adUnitId Ad Unit ID cần xóa
     */
    @JvmStatic
    fun removeFromCache(alias: String, adUnitId: String) {
        // Only the cache entry is removed, and nothing happens when the alias is unknown.
        overlayPopups[alias]?.let {
            it.preloader.removeFromCacheOnly(adUnitId)
            Logger.d(TAG, "Removed from cache: alias=$alias, adUnit=$adUnitId")
        }
    }
    
    /**
     * Dừng, hủy đăng ký, xóa cache và xóa instance popup cho alias cụ thể
     * @param alias Alias của popup
     */
    @JvmStatic
    fun clear(alias: String) {
        // The displayer is stopped and unregistered before the cache is cleared and the entry
        // removed. After this, show calls for the alias log an error until it is registered again.
        overlayPopups[alias]?.let { instance ->
            instance.displayer.stop()
            instance.displayer.unregister()
            instance.preloader.clearAll()
            overlayPopups.remove(alias)
            Logger.d(TAG, "Cleared overlay popup alias=$alias")
        }
    }
    
    /**
     * Xóa tất cả overlay popups
     */
    @JvmStatic
    fun clearAll() {
        // The keys are copied first because clear() removes entries from the map, and removing
        // while iterating the live key set would throw ConcurrentModificationException.
        overlayPopups.keys.toList().forEach { alias ->
            clear(alias)
        }
        Logger.d(TAG, "Cleared all overlay popups")
    }
    
    // ========== PRIVATE HELPERS ==========
    
    /**
     * Lấy hoặc tạo mới instance cho alias
     */
    private fun getOverlayPopupInstance(alias: String, activity: Activity): OverlayPopupInstance {
        // The first call for an alias creates the instance with a null config. The displayer gets
        // the Application, not the Activity, so the instance can outlive the Activity that created
        // it. Later calls with another Activity reuse the existing instance.
        return overlayPopups.getOrPut(alias) {
            OverlayPopupInstance(
                preloader = OverlayPopupNativeAdPreloader(),
                displayer = OverlayPopupDisplayer(activity.application, alias)
            )
        }
    }
}
