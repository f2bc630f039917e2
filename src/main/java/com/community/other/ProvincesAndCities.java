/*
 * Supplies two fixed levels of place-name lists for a cascading picker: a list of top-level
 * regions, and for any position in that list, the names filed under it. The two levels are joined
 * only by position: the index of a region in getProvinceList selects the case in getCityList,
 * which calls the private builder with the same number. The class has no fields, so no state is
 * shared between calls or instances, and the methods may be called in any order. Each call builds
 * and returns a brand-new list, so a caller may sort, filter or edit the result without affecting
 * later calls.
 */
package com.community.other;

import java.util.ArrayList;

/**
 * 省市数据
 * 
 *
 */
public class ProvincesAndCities {
	
	/**
	 * Builds the top-level list in a fixed insertion order, and that order is the contract with
	 * getCityList: the entry at index N is the region whose names come from getCitiesListN.
	 * Sorting this list, or inserting an entry in the middle, shifts every later index and pairs
	 * regions with the wrong sub-lists unless the switch cases and the getCitiesList methods are
	 * renumbered to match.
	 */
	public ArrayList<String> getProvinceList(){
		// A new list is created on every call, so callers own the returned object and may change
		// it freely; nothing is cached between calls.
		ArrayList<String> proList = new ArrayList<String>();
		proList.add("北京");// 0
		proList.add("上海");
		proList.add("天津");
		proList.add("重庆");
		proList.add("安徽");
		proList.add("澳门");
		proList.add("福建");
		proList.add("广东");
		proList.add("甘肃");
		proList.add("广西");
		proList.add("贵州");
		proList.add("河北");
		proList.add("湖北");
		proList.add("黑龙江");
		proList.add("海南");
		proList.add("河南");
		proList.add("湖南");
		proList.add("吉林");
		proList.add("江苏");
		proList.add("江西");
		proList.add("辽宁");
		proList.add("内蒙古");
		proList.add("宁夏");
		proList.add("青海");
		proList.add("四川");
		proList.add("山东");
		proList.add("陕西");
		proList.add("山西");
		proList.add("台湾");
		proList.add("西藏");
		proList.add("香港");
		proList.add("新疆");
		proList.add("云南");// 32
		// The last entry sits at index 33, giving 34 entries in all, which matches case 0 through
		// case 33 in getCityList. Adding a region means appending here and adding both a new case
		// and a new builder with the next number.
		proList.add("浙江");// 33
		return proList;
	}

	/**
	 * Returns the sub-list for the region at position pos of getProvinceList, by dispatching to
	 * the numbered private builder. The caller should pass the index it took from the province
	 * list, not a name. Several names repeat across regions, so a name alone cannot recover pos.
	 * Valid input is 0 to 33; any other value yields an empty list rather than null or an
	 * exception.
	 */
	public ArrayList<String> getCityList(int pos){
		// Starts as an empty list so the default branch has something to return. For pos 34, or
		// for -1, no case matches, and the caller gets this empty list, which it can test with
		// isEmpty().
		ArrayList<String> result = new ArrayList<String>();
		
		// Each case replaces result with the builder's fresh list and breaks, so exactly one
		// builder runs per call. For example, pos 7 calls getCitiesList7 and returns its 21 names,
		// while pos 22 returns the 5 names from getCitiesList22.
		switch (pos) {
		case 0:
			result = getCitiesList0();
			break;
		case 1:
			result = getCitiesList1();
			break;
		case 2:
			result = getCitiesList2();
			break;
		case 3:
			result = getCitiesList3();
			break;
		case 4:
			result = getCitiesList4();
			break;
		case 5:
			result = getCitiesList5();
			break;
		case 6:
			result = getCitiesList6();
			break;
		case 7:
			result = getCitiesList7();
			break;
		case 8:
			result = getCitiesList8();
			break;
		case 9:
			result = getCitiesList9();
			break;
		case 10:
			result = getCitiesList10();
			break;
		case 11:
			result = getCitiesList11();
			break;
		case 12:
			result = getCitiesList12();
			break;
		case 13:
			result = getCitiesList13();
			break;
		case 14:
			result = getCitiesList14();
			break;
		case 15:
			result = getCitiesList15();
			break;
		case 16:
			result = getCitiesList16();
			break;
		case 17:
			result = getCitiesList17();
			break;
		case 18:
			result = getCitiesList18();
			break;
		case 19:
			result = getCitiesList19();
			break;
		case 20:
			result = getCitiesList20();
			break;
		case 21:
			result = getCitiesList21();
			break;
		case 22:
			result = getCitiesList22();
			break;
		case 23:
			result = getCitiesList23();
			break;
		case 24:
			result = getCitiesList24();
			break;
		case 25:
			result = getCitiesList25();
			break;
		case 26:
			result = getCitiesList26();
			break;
		case 27:
			result = getCitiesList27();
			break;
		case 28:
			result = getCitiesList28();
			break;
		case 29:
			result = getCitiesList29();
			break;
		case 30:
			result = getCitiesList30();
			break;
		case 31:
			result = getCitiesList31();
			break;
		case 32:
			result = getCitiesList32();
			break;
		case 33:
			result = getCitiesList33();
			break;
		// Out-of-range positions fall through here and leave result as the empty list created
		// above. Callers that show a second picker should treat an empty result as "no
		// sub-entries" rather than as an error.
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Sub-list for index 0 of the province list, with 16 names. The name "朝阳" also appears in
	 * getCitiesList20, so callers that store a chosen name must store the region index with it.
	 */
	private ArrayList<String> getCitiesList0() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("昌平");
		cityList.add("朝阳");
		cityList.add("东城");
		cityList.add("大兴");
		cityList.add("房山");
		cityList.add("丰台");
		cityList.add("海淀");
		cityList.add("怀柔");
		cityList.add("门头沟");
		cityList.add("密云");
		cityList.add("平谷");
		cityList.add("石景山");
		cityList.add("顺义");
		cityList.add("通州");
		cityList.add("西城");
		cityList.add("延庆");
		return cityList;
	}
	/**
	 * Sub-list for index 1, with 18 names in insertion order. getCityList(1) returns exactly this
	 * order.
	 */
	private ArrayList<String> getCitiesList1() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("宝山");
		cityList.add("崇明");
		cityList.add("长宁");
		cityList.add("奉贤");
		cityList.add("虹口");
		cityList.add("黄浦");
		cityList.add("静安");
		cityList.add("嘉定");
		cityList.add("金山");
		cityList.add("卢湾");
		cityList.add("闵行");
		cityList.add("浦东新区");
		cityList.add("普陀");
		cityList.add("青浦");
		cityList.add("松江");
		cityList.add("徐汇");
		cityList.add("杨浦");
		cityList.add("闸北");
		return cityList;
	}
	/**
	 * Sub-list for index 2, with 16 names. One entry, "河北", is identical to the top-level name at
	 * index 11, so a single string does not tell a caller which level it came from.
	 */
	private ArrayList<String> getCitiesList2() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("北辰");
		cityList.add("宝坻");
		cityList.add("滨海新区");
		cityList.add("东丽");
		cityList.add("河北");
		cityList.add("河东");
		cityList.add("和平");
		cityList.add("红桥");
		cityList.add("河西");
		cityList.add("静海");
		cityList.add("津南");
		cityList.add("蓟县");
		cityList.add("宁河");
		cityList.add("南开");
		cityList.add("武清");
		cityList.add("西青");
		return cityList;
	}
	/**
	 * Sub-list for index 3 and the longest of all 34 builders, with 41 names. Callers sizing a
	 * picker should not assume a small upper bound.
	 */
	private ArrayList<String> getCitiesList3() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("北碚");
		cityList.add("巴南");
		cityList.add("璧山");
		cityList.add("城口");
		cityList.add("长寿");
		cityList.add("大渡口");
		cityList.add("垫江");
		cityList.add("大足");
		cityList.add("丰都");
		cityList.add("奉节");
		cityList.add("涪陵");
		cityList.add("合川");
		cityList.add("江北");
		cityList.add("江津");
		cityList.add("九龙坡");
		cityList.add("开县");
		cityList.add("两江新区");
		cityList.add("梁平");
		cityList.add("南岸");
		cityList.add("南川");
		cityList.add("彭水");
		cityList.add("綦江");
		cityList.add("黔江");
		cityList.add("荣昌");
		cityList.add("沙坪坝");
		cityList.add("双桥");
		cityList.add("石柱");
		cityList.add("铜梁");
		cityList.add("潼南");
		cityList.add("武隆");
		cityList.add("巫山");
		cityList.add("万盛");
		cityList.add("巫溪");
		cityList.add("万州");
		cityList.add("秀山");
		cityList.add("渝北");
		cityList.add("永川");
		cityList.add("酉阳");
		cityList.add("云阳");
		cityList.add("渝中");
		cityList.add("忠县");
		return cityList;
	}
	private ArrayList<String> getCitiesList4() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("合肥");
		cityList.add("安庆");
		cityList.add("蚌埠");
		cityList.add("亳州");
		cityList.add("滁州");
		cityList.add("池州");
		cityList.add("阜阳");
		cityList.add("淮北");
		cityList.add("淮南");
		cityList.add("黄山");
		cityList.add("六安");
		cityList.add("马鞍山");
		cityList.add("宿州");
		cityList.add("铜陵");
		cityList.add("芜湖");
		cityList.add("宣城");
		return cityList;
	}
	/**
	 * Sub-list for index 5, with 7 names. Every call builds a new list, so repeated calls return
	 * equal but separate objects.
	 */
	private ArrayList<String> getCitiesList5() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("大堂区");
		cityList.add("氹仔");
		cityList.add("风顺堂区");
		cityList.add("花地玛堂区");
		cityList.add("路环");
		cityList.add("圣安多尼堂区");
		cityList.add("望德堂区");
		return cityList;
	}
	private ArrayList<String> getCitiesList6() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("福州");
		cityList.add("龙岩");
		cityList.add("宁德");
		cityList.add("南平");
		cityList.add("莆田");
		cityList.add("泉州");
		cityList.add("厦门");
		cityList.add("三明");
		cityList.add("漳州");
		return cityList;
	}
	/**
	 * Sub-list for index 7, with 21 names, reached through case 7 of getCityList. The first
	 * element returned is "广州", since nothing here sorts the entries.
	 */
	private ArrayList<String> getCitiesList7() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("广州");
		cityList.add("潮州");
		cityList.add("东莞");
		cityList.add("佛山");
		cityList.add("河源");
		cityList.add("惠州");
		cityList.add("江门");
		cityList.add("揭阳");
		cityList.add("茂名");
		cityList.add("梅州");
		cityList.add("清远");
		cityList.add("韶关");
		cityList.add("汕头");
		cityList.add("汕尾");
		cityList.add("深圳");
		cityList.add("云浮");
		cityList.add("阳江");
		cityList.add("珠海");
		cityList.add("湛江");
		cityList.add("肇庆");
		cityList.add("中山");
		return cityList;
	}
	private ArrayList<String> getCitiesList8() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("兰州");
		cityList.add("白银");
		cityList.add("定西");
		cityList.add("甘南");
		cityList.add("金昌");
		cityList.add("酒泉");
		cityList.add("嘉峪关");
		cityList.add("陇南");
		cityList.add("临夏");
		cityList.add("平凉");
		cityList.add("庆阳");
		cityList.add("天水");
		cityList.add("武威");
		cityList.add("张掖");
		return cityList;
	}
	private ArrayList<String> getCitiesList9() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("南宁");
		cityList.add("北海");
		cityList.add("百色");
		cityList.add("崇左");
		cityList.add("防城港");
		cityList.add("贵港");
		cityList.add("桂林");
		cityList.add("河池");
		cityList.add("贺州");
		cityList.add("来宾");
		cityList.add("柳州");
		cityList.add("钦州");
		cityList.add("梧州");
		cityList.add("玉林");
		return cityList;
	}
	private ArrayList<String> getCitiesList10() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("贵阳");
		cityList.add("安顺");
		cityList.add("毕节");
		cityList.add("六盘水");
		cityList.add("黔东南");
		cityList.add("黔南");
		cityList.add("黔西南");
		cityList.add("铜仁");
		cityList.add("遵义");
		return cityList;
	}
	private ArrayList<String> getCitiesList11() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("石家庄");
		cityList.add("保定");
		cityList.add("承德");
		cityList.add("沧州");
		cityList.add("邯郸");
		cityList.add("衡水");
		cityList.add("廊坊");
		cityList.add("秦皇岛");
		cityList.add("唐山");
		cityList.add("邢台");
		cityList.add("张家口");
		return cityList;
	}
	private ArrayList<String> getCitiesList12() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("武汉");
		cityList.add("恩施");
		cityList.add("鄂州");
		cityList.add("黄冈");
		cityList.add("黄石");
		cityList.add("荆门");
		cityList.add("荆州");
		cityList.add("潜江");
		cityList.add("神农架");
		cityList.add("十堰");
		cityList.add("随州");
		cityList.add("天门");
		cityList.add("孝感");
		cityList.add("咸宁");
		cityList.add("仙桃");
		cityList.add("襄阳");
		cityList.add("宜昌");
		return cityList;
	}
	private ArrayList<String> getCitiesList13() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("哈尔滨");
		cityList.add("大庆");
		cityList.add("大兴安岭");
		cityList.add("鹤岗");
		cityList.add("黑河");
		cityList.add("佳木斯");
		cityList.add("鸡西");
		cityList.add("牡丹江");
		cityList.add("齐齐哈尔");
		cityList.add("七台河");
		cityList.add("绥化");
		cityList.add("双鸭山");
		cityList.add("伊春");
		return cityList;
	}
	private ArrayList<String> getCitiesList14() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("海口");
		cityList.add("白沙");
		cityList.add("保亭");
		cityList.add("昌江");
		cityList.add("澄迈");
		cityList.add("定安");
		cityList.add("东方");
		cityList.add("儋州");
		cityList.add("乐东");
		cityList.add("临高");
		cityList.add("陵水");
		cityList.add("琼海");
		cityList.add("琼中");
		cityList.add("三沙");
		cityList.add("三亚");
		cityList.add("屯昌");
		cityList.add("文昌");
		cityList.add("万宁");
		cityList.add("五指山");
		return cityList;
	}
	private ArrayList<String> getCitiesList15() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("郑州");
		cityList.add("安阳");
		cityList.add("鹤壁");
		cityList.add("济源");
		cityList.add("焦作");
		cityList.add("开封");
		cityList.add("漯河");
		cityList.add("洛阳");
		cityList.add("南阳");
		cityList.add("平顶山");
		cityList.add("濮阳");
		cityList.add("三门峡");
		cityList.add("商丘");
		cityList.add("许昌");
		cityList.add("新乡");
		cityList.add("信阳");
		cityList.add("周口");
		cityList.add("驻马店");
		return cityList;
	}
	private ArrayList<String> getCitiesList16() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("长沙");
		cityList.add("常德");
		cityList.add("郴州");
		cityList.add("怀化");
		cityList.add("衡阳");
		cityList.add("娄底");
		cityList.add("邵阳");
		cityList.add("湘潭");
		cityList.add("湘西");
		cityList.add("益阳");
		cityList.add("岳阳");
		cityList.add("永州");
		cityList.add("张家界");
		cityList.add("株洲");
		return cityList;
	}
	/**
	 * Sub-list for index 17, with 9 names. It contains "吉林", the same string as the top-level
	 * entry at index 17, so a display that joins both levels may show the same word twice.
	 */
	private ArrayList<String> getCitiesList17() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("长春");
		cityList.add("白城");
		cityList.add("白山");
		cityList.add("吉林");
		cityList.add("辽源");
		cityList.add("四平");
		cityList.add("松原");
		cityList.add("通化");
		cityList.add("延边");
		return cityList;
	}
	private ArrayList<String> getCitiesList18() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("南京");
		cityList.add("常州");
		cityList.add("淮安");
		cityList.add("连云港");
		cityList.add("南通");
		cityList.add("宿迁");
		cityList.add("苏州");
		cityList.add("泰州");
		cityList.add("无锡");
		cityList.add("徐州");
		cityList.add("盐城");
		cityList.add("扬州");
		cityList.add("镇江");
		return cityList;
	}
	private ArrayList<String> getCitiesList19() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("南昌");
		cityList.add("抚州");
		cityList.add("赣州");
		cityList.add("吉安");
		cityList.add("景德镇");
		cityList.add("九江");
		cityList.add("萍乡");
		cityList.add("上饶");
		cityList.add("新余");
		cityList.add("宜春");
		cityList.add("鹰潭");
		return cityList;
	}
	/**
	 * Sub-list for index 20, with 14 names. Its "朝阳" duplicates an entry in getCitiesList0, which
	 * is why lookups must go by region index rather than by name.
	 */
	private ArrayList<String> getCitiesList20() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("沈阳");
		cityList.add("鞍山");
		cityList.add("本溪");
		cityList.add("朝阳");
		cityList.add("丹东");
		cityList.add("大连");
		cityList.add("抚顺");
		cityList.add("阜新");
		cityList.add("葫芦岛");
		cityList.add("锦州");
		cityList.add("辽阳");
		cityList.add("盘锦");
		cityList.add("铁岭");
		cityList.add("营口");
		return cityList;
	}
	private ArrayList<String> getCitiesList21() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("呼和浩特");
		cityList.add("阿拉善");
		cityList.add("包头");
		cityList.add("巴彦淖尔");
		cityList.add("赤峰");
		cityList.add("鄂尔多斯");
		cityList.add("呼伦贝尔");
		cityList.add("通辽");
		cityList.add("乌海");
		cityList.add("乌兰察布");
		cityList.add("兴安");
		cityList.add("锡林郭勒");
		return cityList;
	}
	/**
	 * Sub-list for index 22 and the shortest of all 34 builders, with 5 names.
	 */
	private ArrayList<String> getCitiesList22() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("银川");
		cityList.add("固原");
		cityList.add("石嘴山");
		cityList.add("吴忠");
		cityList.add("中卫");
		return cityList;
	}
	/**
	 * Sub-list for index 23, with 8 names. Its "海南" equals the top-level entry at index 14,
	 * another case where a sub-entry shares a name with a region.
	 */
	private ArrayList<String> getCitiesList23() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("西宁");
		cityList.add("果洛");
		cityList.add("海北");
		cityList.add("海东");
		cityList.add("海南");
		cityList.add("黄南");
		cityList.add("海西");
		cityList.add("玉树");
		return cityList;
	}
	private ArrayList<String> getCitiesList24() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("成都");
		cityList.add("阿坝");
		cityList.add("巴中");
		cityList.add("德阳");
		cityList.add("达州");
		cityList.add("广安");
		cityList.add("广元");
		cityList.add("甘孜");
		cityList.add("乐山");
		cityList.add("凉山");
		cityList.add("泸州");
		cityList.add("眉山");
		cityList.add("绵阳");
		cityList.add("南充");
		cityList.add("内江");
		cityList.add("攀枝花");
		cityList.add("遂宁");
		cityList.add("雅安");
		cityList.add("宜宾");
		cityList.add("自贡");
		cityList.add("资阳");
		return cityList;
	}
	private ArrayList<String> getCitiesList25() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("济南");
		cityList.add("滨州");
		cityList.add("东营");
		cityList.add("德州");
		cityList.add("菏泽");
		cityList.add("济宁");
		cityList.add("聊城");
		cityList.add("莱芜");
		cityList.add("临沂");
		cityList.add("青岛");
		cityList.add("日照");
		cityList.add("泰安");
		cityList.add("潍坊");
		cityList.add("威海");
		cityList.add("烟台");
		cityList.add("淄博");
		cityList.add("枣庄");
		return cityList;
	}
	private ArrayList<String> getCitiesList26() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("西安");
		cityList.add("安康");
		cityList.add("宝鸡");
		cityList.add("汉中");
		cityList.add("商洛");
		cityList.add("铜川");
		cityList.add("渭南");
		cityList.add("咸阳");
		cityList.add("延安");
		cityList.add("榆林");
		return cityList;
	}
	private ArrayList<String> getCitiesList27() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("太原");
		cityList.add("长治");
		cityList.add("大同");
		cityList.add("晋城");
		cityList.add("晋中");
		cityList.add("临汾");
		cityList.add("吕梁");
		cityList.add("朔州");
		cityList.add("忻州");
		cityList.add("运城");
		cityList.add("阳泉");
		return cityList;
	}
	private ArrayList<String> getCitiesList28() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("台北");
		cityList.add("高雄");
		cityList.add("花莲");
		cityList.add("基隆");
		cityList.add("金门");
		cityList.add("嘉义");
		cityList.add("连江");
		cityList.add("苗栗");
		cityList.add("南投");
		cityList.add("屏东");
		cityList.add("澎湖");
		cityList.add("台东");
		cityList.add("台南");
		cityList.add("桃园");
		cityList.add("台中");
		cityList.add("新北");
		cityList.add("新竹");
		cityList.add("云林");
		cityList.add("宜兰");
		cityList.add("彰化");
		return cityList;
	}
	private ArrayList<String> getCitiesList29() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("拉萨");
		cityList.add("阿里");
		cityList.add("昌都");
		cityList.add("林芝");
		cityList.add("那曲");
		cityList.add("日喀则");
		cityList.add("山南");
		return cityList;
	}
	/**
	 * Sub-list for index 30, with 18 names, returned in insertion order. getCityList(30) gives
	 * this list, so moving the matching entry in getProvinceList would detach it.
	 */
	private ArrayList<String> getCitiesList30() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("北区");
		cityList.add("大埔区");
		cityList.add("东区");
		cityList.add("观塘区");
		cityList.add("黄大仙区");
		cityList.add("九龙城区");
		cityList.add("葵青区");
		cityList.add("离岛区");
		cityList.add("南区");
		cityList.add("荃湾区");
		cityList.add("深水埗区");
		cityList.add("沙田区");
		cityList.add("屯门区");
		cityList.add("湾仔区");
		cityList.add("西贡区");
		cityList.add("油尖旺区");
		cityList.add("元朗区");
		cityList.add("中西区");
		return cityList;
	}
	/**
	 * Sub-list for index 31, with 18 names, built fresh on every call like the others.
	 */
	private ArrayList<String> getCitiesList31() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("乌鲁木齐");
		cityList.add("阿克苏");
		cityList.add("阿拉尔");
		cityList.add("阿勒泰");
		cityList.add("博尔塔拉");
		cityList.add("巴音郭楞");
		cityList.add("吉昌");
		cityList.add("哈密");
		cityList.add("和田");
		cityList.add("克拉玛依");
		cityList.add("喀什");
		cityList.add("克孜勒苏");
		cityList.add("石河子");
		cityList.add("塔城");
		cityList.add("吐鲁番");
		cityList.add("图木舒克");
		cityList.add("五家渠");
		cityList.add("伊犁");
		return cityList;
	}
	/**
	 * Sub-list for index 32, the position carrying the "// 32" marker in getProvinceList, with 16
	 * names.
	 */
	private ArrayList<String> getCitiesList32() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("昆明");
		cityList.add("保山");
		cityList.add("楚雄");
		cityList.add("德宏");
		cityList.add("大理");
		cityList.add("迪庆");
		cityList.add("红河");
		cityList.add("临沧");
		cityList.add("丽江");
		cityList.add("怒江");
		cityList.add("普洱");
		cityList.add("曲靖");
		cityList.add("文山");
		cityList.add("西双版纳");
		cityList.add("玉溪");
		cityList.add("昭通");
		return cityList;
	}
	/**
	 * Sub-list for index 33, the final position, with 11 names. A new region would need a
	 * getCitiesList34 here, a case 34 in getCityList, and an appended entry in getProvinceList,
	 * all three together, or the new index returns an empty list.
	 */
	private ArrayList<String> getCitiesList33() {
		ArrayList<String> cityList = new ArrayList<String>();
		cityList.add("杭州");
		cityList.add("湖州");
		cityList.add("金华");
		cityList.add("嘉兴");
		cityList.add("丽水");
		cityList.add("宁波");
		cityList.add("衢州");
		cityList.add("绍兴");
		cityList.add("台州");
		cityList.add("温州");
		cityList.add("舟山");
		return cityList;
	}
}
