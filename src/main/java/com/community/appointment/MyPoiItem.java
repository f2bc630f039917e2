/*
 * Holds one point of interest's data as plain mutable fields: identifiers, type codes, distance,
 * location, region names, image URLs, two discount slots and a few display and loading flags. Each
 * getter returns the stored value and each setter stores its argument as given, with no checks.
 * setHot is the only setter that converts its input. Defaults are empty strings, zero, false, an
 * empty JSONArray for each URL or description list, -1 for typePos and null for the location
 * point.
 */
package com.community.appointment;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;

public class MyPoiItem 
{
	// 商圈id【高德】
	private String poiIdGaode = "";
	// 商圈类别代码
	private String typeCode = "";
	// 推荐
	private boolean recommend = false;
	// 距离
	private int distance = 0;
	// 商圈标题
	private String title = "";
	// 商圈描述
	private String snippet = "";
	// 推荐关键词
	private String recommendKeyWord = "";
	// 商圈标签
	private String tags = "";
	// 商圈主营【自定义】
	private String type = "";
	//　商圈主营在adapter中的位置
	private int typePos = -1;
	// 消费
	private int consumption = 0;
	// 经纬度
	private LatLonPoint mLatLonPoint;
	// 省
	private String province = "";
	// 市
	private String city = "";
	// 区县
	private String district = "";
	// 商圈图标url
	private String poiIconUrl = "";
	// 商圈id【自定义】
	private int poiId = 0;
	// 图片下载线程是否正在下载标记
	private boolean imgRunning = false;
	// 开始获取时间戳【startObtainTs】
	private long startObtainTs = 0;
	// 商圈大图片【banner】url
	private String bannerUrl = "";
	// 详细描述图片url集合
	private JSONArray imgsDetailUrlList = new JSONArray();
	// 更多图片url集合
	private JSONArray moreImgsUrlList = new JSONArray();
	// 详细描述图片描述集合
	private JSONArray imgsDetailDescList = new JSONArray();
	// 是否热门商圈
	private boolean hot = false;
	// 商圈图片圆圈
	private String circleIconUrl = "";
	// 折扣id
	private int discountId = 0;
	// 折扣描述
	private String discountDesc = "";
	// 折扣小图片url
	private String discountImg = "";
	// 折扣详细描述
	private String discountDetail = "";
	// 折扣id2
	private int discountId2 = 0;
	// 折扣描述2
	private String discountDesc2 = "";
	// 折扣小图片url
	private String discountImg2 = "";
	// 折扣详细描述2
	private String discountDetail2 = "";
	// anim【布尔】
	private boolean anim = false;

	public void setPoiIdGaode(String poiIdGaode)
	{
		this.poiIdGaode = poiIdGaode;
	}
	
	public String getPoiIdGaode()
	{
		return poiIdGaode;
	}
	
	public void setTypeCode(String typeCode)
	{
		this.typeCode = typeCode;
	}
	
	public String getTypeCode()
	{
		return typeCode;
	}
	
	public void setRecommend(boolean recommend)
	{
		this.recommend = recommend;
	}
	
	public boolean getRecommend()
	{
		return recommend;
	}
	
	/**
	 * Distance is stored as an int supplied by the caller; this class never computes it.
	 */
	public int getDistance()
	{
		return distance;
	}
	
	public void setDistance(int distance)
	{
		this.distance = distance;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public String getSnippet() 
	{
		return snippet;
	}
	
	public void setSnippet(String snippet) 
	{
		this.snippet = snippet;
	}
	
	/**
	 * Returns null until setLatLonPoint has been called, since the field has no default value.
	 */
	public LatLonPoint getLatLonPoint()
	{
		return this.mLatLonPoint;
	}
	
	public void setLatLonPoint(LatLonPoint mLatLonPoint)
	{
		this.mLatLonPoint = mLatLonPoint;
	}
	
	public String getRecommendKeyWord() 
	{
		return recommendKeyWord;
	}
	
	public void setRecommendKeyWord(String recommendKeyWord) 
	{
		this.recommendKeyWord = recommendKeyWord;
	}
	
	public String getTags() 
	{
		return tags;
	}
	
	public void setTags(String tags) 
	{
		this.tags = tags;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public void setType(String type) 
	{
		this.type = type;
	}
	
	/**
	 * Stays -1 until a caller sets a position, so -1 is the only unset value.
	 */
	public int getTypePos() 
	{
		return typePos;
	}
	
	public void setTypePos(int typePos) 
	{
		this.typePos = typePos;
	}
	
	public int getConsumption() 
	{
		return consumption;
	}
	
	public void setConsumption(int consumption)
	{
		this.consumption = consumption;
	}
	
	public void setProvince(String province)
	{
		this.province = province;
	}
	
	public String getProvince()
	{
		return province;
	}
	
	public void setCity(String city)
	{
		this.city = city;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public void setDistrict(String district)
	{
		this.district = district;
	}
	
	public String getDistrict()
	{
		return district;
	}
	
	public void setPoiIconUrl(String poiIconUrl)
	{
		this.poiIconUrl = poiIconUrl;
	}
	
	public String getPoiIconUrl()
	{
		return poiIconUrl;
	}
	
	public void setPoiId(int poiId)
	{
		this.poiId = poiId;
	}
	
	public int getPoiId()
	{
		return poiId;
	}
	
	/**
	 * A plain flag with no locking; whoever checks and sets it from several threads must arrange
	 * their own ordering.
	 */
	public void setImgRunning(boolean imgRunning)
	{
		this.imgRunning = imgRunning;
	}
	
	public boolean getImgRunning()
	{
		return this.imgRunning;
	}
	
	/**
	 * Stored as given; no unit or clock source is enforced here.
	 */
	public void setStartObtainTs(long startObtainTs)
	{
		this.startObtainTs = startObtainTs;
	}
	
	public long getStartObtainTs()
	{
		return this.startObtainTs;
	}
	
	public void setBannerUrl(String bannerUrl)
	{
		this.bannerUrl =bannerUrl;
	}
	
	public String getBannerUrl()
	{
		return this.bannerUrl;
	}
	
	/**
	 * The array reference itself is stored, so later changes made through the caller's reference
	 * show up in getImgsDetailUrlList.
	 */
	public void setImgsDetailUrlList(JSONArray imgsDetailUrlList)
	{
		this.imgsDetailUrlList = imgsDetailUrlList;
	}
	
	public JSONArray getImgsDetailUrlList()
	{
		return this.imgsDetailUrlList;
	}
	
	/**
	 * Stores the reference as passed; the getter returns that same JSONArray object.
	 */
	public void setMoreImgUrlList(JSONArray moreImgsUrlList)
	{
		this.moreImgsUrlList = moreImgsUrlList;
	}
	
	public JSONArray getMoreImgUrlList()
	{
		return this.moreImgsUrlList;
	}
	
	/**
	 * Stores the reference as passed; this list and the detail URL list are not checked to have
	 * equal lengths.
	 */
	public void setImgsDetailDescList(JSONArray imgsDetailDescList)
	{
		this.imgsDetailDescList = imgsDetailDescList;
	}
	
	public JSONArray getImgsDetailDescList()
	{
		return this.imgsDetailDescList;
	}
	
	/**
	 * Takes an int rather than a boolean, unlike the other flag setters.
	 */
	public void setHot(int hot)
	{
		// Only exactly 1 gives true; 0, 2 and -1 all give false.
		this.hot = hot==1;
	}
	
	public boolean getHot()
	{
		return this.hot;
	}
	
	public void setCircleIconUrl(String circleIconUrl)
	{
		this.circleIconUrl = circleIconUrl;
	}
	
	public String getCircleIconUrl()
	{
		return this.circleIconUrl;
	}
	
	public void setDiscountId(int discountId)
	{
		this.discountId = discountId;
	}
	
	public int getDiscountId()
	{
		return this.discountId;
	}
	
	public void setDiscountDesc(String discountDesc)
	{
		this.discountDesc = discountDesc;
	}
	
	public String getDiscountDesc()
	{
		return this.discountDesc;
	}
	
	public void setDiscountImg(String discountImg)
	{
		this.discountImg = discountImg;
	}
	
	public String getDiscountImg()
	{
		return this.discountImg;
	}
	
	public void setDiscountDetail(String discountDetail)
	{
		this.discountDetail = discountDetail;
	}
	
	public String getDiscountDetail()
	{
		return this.discountDetail;
	}
	
	/**
	 * The second discount slot mirrors the first field for field; both stay independent and
	 * default to 0 and empty strings.
	 */
	public void setDiscountId2(int discountId2)
	{
		this.discountId2 = discountId2;
	}
	
	public int getDiscountId2()
	{
		return this.discountId2;
	}
	
	public void setDiscountDesc2(String discountDesc2)
	{
		this.discountDesc2 = discountDesc2;
	}
	
	public String getDiscountDesc2()
	{
		return this.discountDesc2;
	}
	
	public void setDiscountImg2(String discountImg2)
	{
		this.discountImg2 = discountImg2;
	}
	
	public String getDiscountImg2()
	{
		return this.discountImg2;
	}
	
	public void setDiscountDetail2(String discountDetail2)
	{
		this.discountDetail2 = discountDetail2;
	}
	
	public String getDiscountDetail2()
	{
		return this.discountDetail2;
	}
	
	/**
	 * A display flag stored as given; nothing in this class reads or resets it.
	 */
	public void setAnim(boolean anim)
	{
		this.anim = anim;
	}
	
	public boolean getAnim()
	{
		return this.anim;
	}
}
