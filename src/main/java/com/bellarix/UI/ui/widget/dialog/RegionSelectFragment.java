/*
 * Dialog fragment that lets the user pick a province, city and district on three linked wheels and
 * reports the choice. When the view is created, it parses an XML asset into name-keyed maps:
 * province to cities, city to districts, and district to zip code. It then fills the province
 * wheel and cascades downward. The chosen province fills the city wheel, the chosen city fills the
 * district wheel, and each refill resets the lower wheel to its first item. The current* fields
 * track the wheels and are what confirm reads. Confirm passes the joined names to the listener and
 * closes, or shows them with the zip code in a toast when no listener was given.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.bellarix.UI.ui.widget.wheel.OnWheelChangedListener;
import com.bellarix.UI.ui.widget.wheel.WheelView;
import com.bellarix.UI.ui.widget.wheel.adapter.ArrayWheelAdapter;
import com.xlt.bbg.library.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 地域选择对话框
 */
public class RegionSelectFragment extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private Button confirmButton;
    private Context context;

    protected String[] provinceNames;
    /**
     * Keyed by province name; each value holds that province's city names in file order.
     */
    protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
    /**
     * Keyed by city name alone, so two cities with the same name in different provinces share one
     * entry, and the later one in the file wins.
     */
    protected Map<String, String[]> districtMap = new HashMap<String, String[]>();
    /**
     * Keyed by district name alone, so duplicate district names keep the zip code of the last one
     * parsed.
     */
    protected Map<String, String> zipcodeMap = new HashMap<String, String>();
    protected String currentProvince;
    protected String currentCity;
    protected String currentDistrict = "";
    protected String currentZipcode = "";

    /**
     * Set only through newInstance; when it is null, confirm shows a toast instead of reporting
     * the choice and closing.
     */
    private OnRegionSelectedListener listener = null;
    public static RegionSelectFragment newInstance(OnRegionSelectedListener listener){
        RegionSelectFragment frag = new RegionSelectFragment();
        frag.listener = listener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns. The zero color makes the window background transparent, so
        // only the inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_region_select_fragment, container);

        context = getActivity();
        // Order matters here: views must be bound before listeners are attached, and setupWheels
        // needs context, which is set just above.
        bindViews(view);
        bindListeners();
        setupWheels();
        return view;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * 绑定滑轮监听事件
     */
    private void bindListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 建立滑轮数据
     */
    private void setupWheels() {

        // loadRegionData must fill provinceNames and the maps before the adapter and the cascade
        // below read them.
        loadRegionData(context);

        // Set Province wheel adapter
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        // Set Linkage wheel adapter
        updateCities();
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds the cities, which in turn rebuilds the districts. A district
        // change, or a new city's first district, updates currentDistrict and currentZipcode.
        if (wheel == this.provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            // newValue indexes the current city's district array, which is what the district wheel
            // was last filled with; currentCity was set by the most recent city refill.
            currentDistrict = districtMap.get(currentCity)[newValue];
            currentZipcode = zipcodeMap.get(currentDistrict);
        }
    }

    /**
     * 更新地区数据
     */
    private void updateDistricts() {
        int cityItem = this.cityWheel.getCurrentItem();

        // Reads the city wheel's position after updateCities has reset it, so a province change
        // lands on that province's first city. For example, moving from province 0 to province 1
        // gives cityMap.get(provinceNames[1])[0].
        currentCity = cityMap.get(currentProvince)[cityItem];

        String areas[] = districtMap.get(currentCity);

        // A city with no entry in districtMap shows one blank row, and currentDistrict becomes
        // blank.
        if (null == areas) {
            areas = new String[]{""};
        }

        // Set Linkage wheel adapter
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
        districtWheel.setCurrentItem(0);
        // setCurrentItem(0) reports no change when the wheel was already at 0, so the first
        // district of the new city is taken here.
        currentDistrict = areas[0];
        currentZipcode = zipcodeMap.get(currentDistrict);
    }

    /**
     * 更新城市数据
     */
    private void updateCities() {
        int provinceItem = this.provinceWheel.getCurrentItem();

        // provinceNames and provinceWheel share indexes, because the wheel's adapter was built
        // from this array.
        currentProvince = provinceNames[provinceItem];

        String cities[] = cityMap.get(currentProvince);

        // A province with no cityMap entry shows one blank row.
        if (null == cities) {
            cities = new String[]{""};
        }

        // Set City wheel adapter
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
        // Resetting to the first city before updateDistricts makes it read index 0 of the new
        // province's list, rather than an index left over from the previous province.
        cityWheel.setCurrentItem(0);

        updateDistricts();
    }


    /**
     * Both buttons share this handler and are told apart by view id; the wheels report through
     * onChanged instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            confirmSelection();
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }


    /**
     * 确认选择并回调
     */
    private void confirmSelection() {
        // Names are joined with no separator, so "A", "B1" and "x" give "AB1x". A blank district
        // adds nothing, and a field that is still null prints as null.
        String region = String.format("%s%s%s", currentProvince, currentCity, currentDistrict);
        if(listener != null){
            // The dialog closes only after the listener has been told; with no listener it stays
            // open.
            listener.onRegionSelected(region);
            dismiss();
        }
        else{
            Toast.makeText(context, "当前选中:" + region + "," + currentZipcode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width and height are read from the same dimension resource, so the dialog window is
        // square. This runs on every resume, after the dialog window exists.
        int width = getResources().getDimensionPixelSize(R.dimen.width_300);
        int height = getResources().getDimensionPixelSize(R.dimen.width_300);
        getDialog().getWindow().setLayout(width, height);
    }


    /**
     * 读取全国城市地域信息
     */
    protected void loadRegionData(Context context) {
        // Reads the asset once per call. Any failure, from opening to parsing, is caught and
        // printed, and whatever was filled before the error stays.
        AssetManager assetManager = context.getAssets();
        try {
            InputStream input = assetManager.open("province_data.xml");
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            RegionXmlHandler handler = new RegionXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> provinceList = handler.getProvinces();

            // The starting current* values come from the first province, its first city and that
            // city's first district, matching the wheels' starting positions. If that first city
            // has no districts, get(0) throws, and the catch ends loading before provinceNames or
            // any map is filled.
            if (provinceList != null && !provinceList.isEmpty()) {
                currentProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    currentCity = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                    currentDistrict = districtList.get(0).getName();
                    currentZipcode = districtList.get(0).getZipcode();
                }
            }
            // provinceNames follows file order, which the province wheel index relies on. Each
            // province and each city gets a map entry even when its list is empty.
            provinceNames = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                //遍历所有省的数据
                provinceNames[i] = provinceList.get(i).getName();
                List<CityModel> childCityList = provinceList.get(i).getCityList();
                String[] cities = new String[childCityList.size()];
                for (int j = 0; j < childCityList.size(); j++) {
                    //遍历省下面的所有市的数据
                    cities[j] = (childCityList.get(j).getName());
                    List<DistrictModel> districtList = childCityList.get(j).getDistrictList();
                    String[] districtNameArray = new String[districtList.size()];
                    DistrictModel[] districtArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        //遍历市下面所有区/县的数据
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        //区/县对于的邮编，保存到zipcodeMap
                        zipcodeMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        districtArray[k] = districtModel;
                        districtNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到districtMap
                    districtMap.put(cities[j], districtNameArray);
                }
                // 省-市的数据，保存到cityMap
                cityMap.put(provinceList.get(i).getName(), cities);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 省份对象
     *
     */
    private class ProvinceModel {

        /**
         * 省名称
         */
        private String name;
        /**
         * 省下面的市列表
         */
        private List<CityModel> cityList;

        public ProvinceModel() {
            super();
        }

        public ProvinceModel(String name, List<CityModel> cityList) {
            super();
            this.name = name;
            this.cityList = cityList;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<CityModel> getCityList() {
            return cityList;
        }

        public void setCityList(List<CityModel> cityList) {
            this.cityList = cityList;
        }

        @Override
        public String toString() {
            return "ProvinceModel [name=" + name + ", cityList=" + cityList
                    + "]";
        }

    }

    /**
     * 城市对象
     *
     */
    private class CityModel {

        /**
         * 城市名称
         */
        private String name;
        /**
         * 城市下面的区县列表
         */
        private List<DistrictModel> districtList;

        public CityModel() {
        }

        public CityModel(String name, List<DistrictModel> districtList) {
            super();
            this.name = name;
            this.districtList = districtList;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<DistrictModel> getDistrictList() {
            return districtList;
        }

        public void setDistrictList(List<DistrictModel> districtList) {
            this.districtList = districtList;
        }

        @Override
        public String toString() {
            return "CityModel [name=" + name + ", districtList=" + districtList
                    + "]";
        }
    }

    /**
     * 地区对象
     *
     */
    private class DistrictModel {

        /**
         * 地区名称
         */
        private String name;
        /**
         * 邮编
         */
        private String zipcode;

        public DistrictModel() {
            super();
        }

        public DistrictModel(String name, String zipcode) {
            super();
            this.name = name;
            this.zipcode = zipcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        @Override
        public String toString() {
            return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
        }
    }

    /**
     * Builds the province tree from SAX events. A start tag creates a new model from its
     * attributes, and the matching end tag adds the finished model to its parent (the current city
     * or province) or to the result list.
     */
    private class RegionXmlHandler extends DefaultHandler {

        /**
         * 存储所有的解析对象
         */
        private List<ProvinceModel> provinces = new ArrayList();

        /**
         * Placeholders that are replaced at each start tag; they only come into play if the file
         * breaks the province, city, district nesting.
         */
        ProvinceModel provinceModel = new ProvinceModel();
        CityModel cityModel = new CityModel();
        DistrictModel districtModel = new DistrictModel();

        public RegionXmlHandler() {
            super();
        }

        public List<ProvinceModel> getProvinces() {
            return provinces;
        }

        /**
         * 接收文档的开始的通知。
         */
        @Override
        public void startDocument() throws SAXException {
        }

        /**
         * 接收元素开始的通知。
         */
        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // Elements are matched by qName, and attributes are read by position rather than by
            // name. The first attribute is the name and, for a district, the second is the zip
            // code.
            if (qName.equals("province")) {
                provinceModel = new ProvinceModel();
                provinceModel.setName(attributes.getValue(0));
                provinceModel.setCityList(new ArrayList());
            } else if (qName.equals("city")) {
                cityModel = new CityModel();
                cityModel.setName(attributes.getValue(0));
                cityModel.setDistrictList(new ArrayList());
            } else if (qName.equals("district")) {
                districtModel = new DistrictModel();
                districtModel.setName(attributes.getValue(0));
                districtModel.setZipcode(attributes.getValue(1));
            }
        }

        /**
         * 接收元素末尾的通知。
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // Each finished element is added to whichever parent is current, so a district goes to
            // the most recently opened city.
            if (qName.equals("district")) {
                cityModel.getDistrictList().add(districtModel);
            } else if (qName.equals("city")) {
                provinceModel.getCityList().add(cityModel);
            } else if (qName.equals("province")) {
                provinces.add(provinceModel);
            }
        }

        /**
         * 接收字符数据的通知。
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }
    }

    /**
     * 地域选择回调
     */
    public interface OnRegionSelectedListener{
        /**
         * Receives the province, city and district names joined without separators.
         */
        public void onRegionSelected(String region);
    }
}
