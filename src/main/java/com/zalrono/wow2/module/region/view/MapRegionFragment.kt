/*
 * Shows one region as a list of places beside a Google map. It reads sc_id and name from its
 * arguments, builds the views, and on lazy init asks MapRegionModel for page 1. Results come back
 * through IGetUsrTpListInterface: a first page replaces the list and redraws the markers, while
 * later pages only extend the list. Pull-to-refresh and load-more share the model, and page holds
 * the next page to request. Once the map is ready, the fragment checks location permission.
 */
package com.zalrono.wow2.module.region.view

import android.Manifest
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalrono.wow2.R
import com.zalrono.wow2.module.region.adapter.MapRegionAdapter
import com.zalrono.wow2.module.region.bean.UsrTpListJsonBean
import com.zalrono.wow2.module.region.interfaces.IGetUsrTpListInterface
import com.zalrono.wow2.module.region.model.MapRegionModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import me.yokeyword.fragmentation.SupportFragment
import pub.devrel.easypermissions.EasyPermissions

class MapRegionFragment : SupportFragment(),
        SwipeRefreshLayout.OnRefreshListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        BaseQuickAdapter.RequestLoadMoreListener,
        IGetUsrTpListInterface {

    /**
     * Created in onLazyInitView; onRefresh and onLoadMoreRequested use it, so they rely on lazy
     * init having run first.
     */
    private lateinit var mapRegionModel: MapRegionModel
    private lateinit var tabLayout: Toolbar
    private lateinit var tvName: AppCompatTextView
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var rvRegion: RecyclerView
    /**
     * Set only in onMapReady; touching it earlier throws, and the try blocks around the map work
     * swallow that.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var mMarkerList: ArrayList<Marker>

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mDefaultLocation: LatLng? = null
    private var mLocationPermissionGranted: Boolean = false
    private var mLastKnownLocation: Location? = null
    private var DEFAULT_ZOOM: Float = 15.0f
    private var scId: Int = 0
    private var name: String = ""
    /**
     * Next page for load-more. Page 1 comes from the initial or refresh request, so this starts at
     * 2 and rises by one after each non-empty extra page.
     */
    private var page = 2

    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    private lateinit var adapterMap: MapRegionAdapter

    /**
     * Packs sc_id and name into the arguments that onCreateView reads back with non-null
     * assertions, so a fragment built without them fails there.
     */
    fun newInstance(sc_id: Int, name: String): MapRegionFragment {
        val args = Bundle()
        args.putInt("sc_id", sc_id)
        args.putString("name", name)
        val fragment = MapRegionFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_map_region_details, container, false)
        scId = arguments!!.getInt("sc_id")
        name = arguments!!.getString("name")!!
        initView(view)
        // Map setup errors are caught, so the list view still comes up without a map.
        try {
            initMap()
        } catch (e: Exception) {
        }

        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mapRegionModel = MapRegionModel(this)
        mapRegionModel.getUsrTpList(1, scId)
    }

    fun initView(view: View) {
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener { pop() }
        tvName = view.findViewById(R.id.tv_name)
        tvName.text = name
        srlRefresh = view.findViewById(R.id.srl_refresh)
        rvRegion = view.findViewById(R.id.rv_region)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvRegion.layoutManager = GridLayoutManager(activity, 1)
        rvRegion.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f), true))
        adapterMap = MapRegionAdapter(this)
        rvRegion.adapter = adapterMap
        // Scrolling to the end of rvRegion calls onLoadMoreRequested.
        adapterMap.setOnLoadMoreListener(this, rvRegion)
    }

    override fun onRefresh() {
        // Reset before reloading so the next load-more asks for page 2 again.
        page = 2
        mapRegionModel.getUsrTpList(1, scId)
    }

    private fun initMap() {
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        mapFragment.getMapAsync(this)
        mDefaultLocation = LatLng(-33.852, 151.211)
    }

    private fun moveLocation(latLng: LatLng) {
        // Jumps to the point at zoom 15 first; the animation that follows then only pans to the
        // same point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM))
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    private fun addMarker(latitude: Double, longitude: Double, title: String, numbers: Int) {
        mMarkerList = ArrayList()
        //在地圖上添加圖標
        val latLng = LatLng(latitude, longitude)
        val marker = googleMap.addMarker(MarkerOptions().position(latLng).title(title))
        // The tag is the item's index in the list passed to getUseTpListSucceed.
        marker.tag = numbers
        mMarkerList.add(marker)
    }

    private fun getLocationPermission() {
        // With permission, the my-location layer is enabled at once; otherwise EasyPermissions
        // asks, using request code 1.
        if (EasyPermissions.hasPermissions(context!!, *permissions)) {
            mLocationPermissionGranted = true
            updateLocationUI()
        } else EasyPermissions.requestPermissions(this, "需要獲取你的位置權限", 1, *permissions)
    }

    private fun updateLocationUI() {
        try {
            val uiSettings = googleMap.uiSettings
            uiSettings.isMyLocationButtonEnabled = false
            if (mLocationPermissionGranted) {
                googleMap.isMyLocationEnabled = true
            } else {
                googleMap.isMyLocationEnabled = false
                mLastKnownLocation = null
                getLocationPermission()
            }
        } catch (e: SecurityException) {
            Log.e("Exception: %s", e.toString())
        }

    }

    override fun onMapReady(map: GoogleMap?) {
        // Assigned before the permission check, since updateLocationUI reads googleMap.
        googleMap = map!!
        getLocationPermission()
    }

    override fun onConnected(bundle: Bundle?) {}

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onLoadMoreRequested() {
        // Requests page without changing it; only a non-empty reply in getUseTpListPageSucceed
        // advances it.
        mapRegionModel.getUsrTpList(page, scId)
    }

    /**
     * First page: replaces the adapter data, stops the spinner, centres on the first item and
     * replaces the markers with one per item.
     */
    override fun getUseTpListSucceed(data: UsrTpListJsonBean) {
        adapterMap.setNewData(data.list)
        srlRefresh.isRefreshing = false
        // If the map is not ready yet or an item has no name, the exception is caught, so the list
        // still updates but markers may be missing.
        try {
            googleMap.clear()
            // Only the first item moves the camera; every item gets a marker tagged with its
            // index, so the third item gets tag 2.
            for (i in data.list!!.indices) {
                if (i == 0) moveLocation(LatLng(data.list!![i].latitude, data.list!![i].longitude))
                addMarker(data.list!![i].latitude, data.list!![i].longitude, data.list!![i].c_name!!, i)
            }
        } catch (e: Exception) {
        }
    }

    override fun getUseTpListPageSucceed(data: UsrTpListJsonBean) {
        // An empty page means no more data: loadMoreEnd(true) ends loading with the footer hidden,
        // and page stays as it is.
        if (data.list!!.isNotEmpty()) {
            // Appended entries get no markers; the map shows only the first page.
            adapterMap.addData(data.list!!)
            page++
            adapterMap.loadMoreComplete()
        } else {
            adapterMap.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getUseTpListFailure(failure: String) {
        // Shows the message, marks load-more as failed and stops any refresh spinner, whichever
        // request failed.
        ToastUtil.showToastShort(failure)
        adapterMap.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

}
