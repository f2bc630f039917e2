/*
 * Serves a fixed, hard-coded set of bilingual quotation entries grouped into ten numbered
 * catalogs, and every entry is tagged with the film catalog number 3. A caller constructs the
 * class and asks getSubtitle for a 1-based catalog index. The switch forwards to one private
 * builder per catalog, and that builder creates a fresh ArrayList of MySubTitle objects, in
 * display order, on every call. Calls share no state apart from the constant and the final field,
 * so results can be requested in any order and any number of times.
 */
package com.pelnoren.subtitle;

import java.util.ArrayList;

/**
 * Holds no mutable state. Every list it hands out is built anew inside the builder that the switch
 * picks, so a caller may add, remove or reorder items in a returned list without changing what the
 * next call returns.
 */
public class Film3Subtitle3{
	/**
	 * Equals the number of catalogs the switch can resolve: valid arguments to getSubtitle run
	 * from 1 up to this value, both ends inclusive. Being public, static and final, it can be read
	 * without an instance, for example to loop catalogIndex from 1 to catalogNum. Adding an
	 * eleventh builder needs this raised to 11 together with a new case, or callers looping to
	 * this bound will never reach the new catalog.
	 */
	public final static int catalogNum = 10;

	/**
	 * Fixed at 3 by the constructor and never changed afterwards. The builders below do not read
	 * it; they pass the literal 3 as the first MySubTitle argument, so changing this value alone
	 * does not change any entry.
	 */
	private final int filmCatalog;
	/**
	 * Takes no arguments and only fixes filmCatalog. No subtitle data is built here; it is built
	 * on each getSubtitle call instead.
	 */
	public Film3Subtitle3(){
		filmCatalog = 3;
	}
	/**
	 * Maps a 1-based catalogIndex to the list built by the matching private builder. Each call
	 * builds from scratch, so two calls with the same index give two distinct lists holding
	 * distinct MySubTitle objects. For example, getSubtitle(3) reaches case 3 and returns the 13
	 * entries of getSubtitle3, while getSubtitle(1) returns 26 entries. Callers must be ready for
	 * null when the index is out of range.
	 */
	public ArrayList<MySubTitle> getSubtitle(int catalogIndex){
		// Starts as null, so any index the switch does not match leaves it null, and null is then
		// what the method returns.
		ArrayList<MySubTitle> subtitleList = null;	
		// Each case calls exactly one builder and then breaks, so there is no fall-through. A
		// missing break would let the next builder overwrite the result; for example, case 1 would
		// end with the list from getSubtitle2.
		switch (catalogIndex) {
		case 1:
			subtitleList = getSubtitle1();
			break;
		case 2:
			subtitleList = getSubtitle2();
			break;
		case 3:
			subtitleList = getSubtitle3();
			break;
		case 4:
			subtitleList = getSubtitle4();
			break;
		case 5:
			subtitleList = getSubtitle5();
			break;
		case 6:
			subtitleList = getSubtitle6();
			break;
		case 7:
			subtitleList = getSubtitle7();
			break;
		case 8:
			subtitleList = getSubtitle8();
			break;
		case 9:
			subtitleList = getSubtitle9();
			break;
		case 10:
			subtitleList = getSubtitle10();
			break;
		// Catches every index outside 1 through 10, including 0, negatives and values of 11 or
		// more. Nothing is thrown: getSubtitle(0) or getSubtitle(catalogNum + 1) simply yields
		// null. So 0 is not a valid first catalog, even though the positions inside each list
		// count from 0.
		default:
			break;
		}		
		
		// Returns the builder's list directly, or null from the default branch; no empty list is
		// substituted.
		return subtitleList;
	}
	
	
	/**
	 * Builds catalog 1, the largest group: 26 entries at positions 0 through 25. Only the entry at
	 * position 23 has two text pairs, and its type is set to 2. Every other entry fills all three
	 * pairs and is left with whatever type the constructor assigns.
	 */
	private ArrayList<MySubTitle> getSubtitle1(){
		// A new list per call. Its insertion order is the order in which the entries are returned.
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle>();
		//1
		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "到最后才知道";
		english0 = "We finnally realize that";
		chinese1 = "世界是自己的";
		english1 = "the world is only up to ourselves";
		chinese2 = "与他人毫无关系";
		english2 = "but no one else.";
		// The source is the last constructor argument and is assigned afresh for every entry, even
		// where the text matches the previous entry's source.
		source = "一百岁感言  杨绛";
		// Arguments run as follows: the literal 3; the catalog number 1, which matches the switch
		// case that calls this builder; a running position starting at 0; three Chinese and
		// English line pairs; and the source text. In every builder the position equals the
		// entry's index in the returned list. For example, this entry is element 0, and the entry
		// constructed with position 25 is element 25.
		MySubTitle subtitle1 = new MySubTitle(3, 1, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		// Adding right after construction keeps the list order equal to the position argument.
		// Moving an add out of sequence would break that match.
		subtitleList.add(subtitle1);
		//2
		chinese0 = "我们花了两年学会说话";
		english0 = "It takes us two years to learn to talk";
		chinese1 = "却要花上六十年";
		english1 = "but sixty years";
		chinese2 = "来学会闭嘴";
		english2 = "to learn to hold our jaws.";
		source = "海明威";
		// The position rises by one per entry and is written by hand, so inserting an entry in the
		// middle of any builder means renumbering every later position to keep positions equal to
		// list indexes.
		MySubTitle subtitle2 = new MySubTitle(3, 1, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		//3
		chinese0 = "你是爱";
		english0 = "You are my love,";
		chinese1 = "是暖  是希望";
		english1 = "warm and hopeful,";
		chinese2 = "你是人间的四月天";
		english2 = "like the tender April days.";
		source = "林徽因";
		MySubTitle subtitle3 = new MySubTitle(3, 1, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		//4
		chinese0 = "一个人";
		english0 = "How many secrets";
		chinese1 = "需要隐藏多少秘密";
		english1 = "need be concealed";
		chinese2 = "才能巧妙地度过一生";
		english2 = "if we want to spend our lives diplomatically?";
		source = "仓央嘉措";
		MySubTitle subtitle4 = new MySubTitle(3, 1, 3, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle4);		
		//5
		chinese0 = "我希望有个如你一般的人";
		english0 = "I hope there is someone like you";
		chinese1 = "贯彻未来";
		english1 = "who will accompany me";
		chinese2 = "数遍生命的公路牌";
		english2 = "and memorize our every milestone in the future.";
		source = "从你的全世界路过  张嘉佳";
		MySubTitle subtitle5 = new MySubTitle(3, 1, 4, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle5);
		//6
		chinese0 = "我希望有个如你一般的人";
		english0 = "I hope you're in my life,";
		chinese1 = "如山间清爽的风";
		english1 = "like the cool wind on the mountain";
		chinese2 = "如古城温暖的光";
		english2 = "and the warm sunshine in the old city.";
		source = "从你的全世界路过  张嘉佳";
		MySubTitle subtitle6 = new MySubTitle(3, 1, 5, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle6);
		//7
		chinese0 = "请别推醒装睡的我";
		english0 = "Please don't wake me up";
		chinese1 = "这样我可以沉睡到终点";
		english1 = "so that I can sleep to the end,";
		chinese2 = "假装不知道你已经离开";
		english2 = "and pretend not to know you're gone.";
		source = "从你的全世界路过  张嘉佳";
		MySubTitle subtitle7 = new MySubTitle(3, 1, 6, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle7);
		//8
		chinese0 = "愿做个逗号  待在你脚边";
		english0 = "I would be a comma beside your feet,";
		chinese1 = "但你有自己的朗读者";
		english1 = "but you have your own reader";
		chinese2 = "而我只是个摆渡人";
		english2 = "and I am just a ferryman.";
		source = "从你的全世界路过  张嘉佳";
		MySubTitle subtitle8 = new MySubTitle(3, 1, 7, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle8);
		//9
		chinese0 = "如果是路过";
		english0 = "If I have missed you,";
		chinese1 = "那我";
		english1 = "well,";
		chinese2 = "就在终点等你";
		english2 = "let me wait for you at your destination.";
		source = "从你的全世界路过  张嘉佳";
		MySubTitle subtitle9 = new MySubTitle(3, 1, 8, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle9);
		//10
		chinese0 = "人越长大越会明白";
		english0 = "The people will be more and more clear that";
		chinese1 = "世界上有种最好的东西";
		english1 = "the best thing in the world";
		chinese2 = "叫“得不到”";
		english2 = "is what you want but can't get.";
		source = "匆匆那年  九夜茴";
		MySubTitle subtitle10 = new MySubTitle(3, 1, 9, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle10);
		//11
		chinese0 = "青春就是这样";
		english0 = "It looks like that";
		chinese1 = "好得像是无论怎样度过都会被浪费";
		english1 = "youth is easy to be wasted whatever you do,";
		chinese2 = "那么  不如浪费在你身上";
		english2 = "so just let me waste my youth on you.";
		source = "最好的我们  八月长安";
		MySubTitle subtitle11 = new MySubTitle(3, 1, 10, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle11);
		//12
		chinese0 = "年轻吗  不要紧";
		english0 = "Don't worry about beeing too young.";
		chinese1 = "听过几首歌 爱过几个人";
		english1 = "You will suddenly feel old";
		chinese2 = "就老了";
		english2 = "after listening some songs and love a few people.";
		source = "深海里的星星Ⅱ  独木舟";
		MySubTitle subtitle12 = new MySubTitle(3, 1, 11, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle12);
		//13
		chinese0 = "时光太瘦  指缝太宽";
		english0 = "I can't stop time slipping through my fingers.";
		chinese1 = "不经意的一瞥";
		english1 = "After a cacual glance,";
		chinese2 = "已隔经年";
		english2 = "I suddenly find many years passed.";
		source = "安意如";
		MySubTitle subtitle13 = new MySubTitle(3, 1, 12, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle13);
		//14
		chinese0 = "当我沉默着的时候";
		english0 = "When I am silent,";
		chinese1 = "我觉得充实";
		english1 = "I feel replete,";
		chinese2 = "我将开口  同时感到空虚";
		english2 = "as I open my mouth, I'm conscious of emptiness.";
		source = "野草 题辞  鲁迅";
		MySubTitle subtitle14 = new MySubTitle(3, 1, 13, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle14);
		//15
		chinese0 = "所有的大人都曾经是小孩";
		english0 = "All adults were once a kid before,";
		chinese1 = "虽然";
		english1 = "unfortunately,";
		chinese2 = "只有少数的人记得";
		english2 = "few can remember.";
		source = "小王子  安东尼";
		MySubTitle subtitle15 = new MySubTitle(3, 1, 14, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle15);
		//16
		chinese0 = "愿有人陪你颠沛流离";
		english0 = "I wish there is someone to share your sadness,";
		chinese1 = "如果没有";
		english1 = "if not,";
		chinese2 = "愿你成为自己的太阳";
		english2 = "I hope you could be your own sunshine.";
		source = "卢思浩";
		MySubTitle subtitle16 = new MySubTitle(3, 1, 15, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle16);
		//17
		chinese0 = "迷茫时";
		english0 = "When you are confused,";
		chinese1 = "坚定地对自己说";
		english1 = "please tell yourself that";
		chinese2 = "当时的梦想  我还记得";
		english2 = "my dream is still kept in my memory.";
		source = "宫崎骏";
		MySubTitle subtitle17 = new MySubTitle(3, 1, 16, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle17);
		//18
		chinese0 = "我假装无所谓";
		english0 = "I pretended that you were nothing to me,";
		chinese1 = "却发现";
		english1 = "whereas I found that";
		chinese2 = "你是真的不在乎";
		english2 = "you really didn't concern about me.";
		source = "李宫俊";
		MySubTitle subtitle18 = new MySubTitle(3, 1, 17, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle18);
		//19
		chinese0 = "世界上只有一种英雄主义";
		english0 = "There is only one heroism in the world,";
		chinese1 = "就是看清生活的真相之后";
		english1 = "that is to love your life as before,";
		chinese2 = "依然热爱生活";
		english2 = "after you see the reality of it.";
		source = "罗曼罗兰";
		MySubTitle subtitle19 = new MySubTitle(3, 1, 18, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle19);
		//20
		chinese0 = "有些逝去的日子";
		english0 = "There are some fading days";
		chinese1 = "不需要想起";
		english1 = "that we don't need to remember";
		chinese2 = "却也永不会忘记";
		english2 = "but are always in our mind.";
		source = "芳华  严歌苓";
		MySubTitle subtitle20 = new MySubTitle(3, 1, 19, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle20);
		//21
		chinese0 = "答案很长";
		english0 = "The answer is so long";
		chinese1 = "我准备用一生的时间来回答";
		english1 = "which will take my whole life.";
		chinese2 = "你准备要听了吗";
		english2 = "Would you be ready, honey?";
		source = "林徽因";
		MySubTitle subtitle21 = new MySubTitle(3, 1, 20, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle21);
		//22
		chinese0 = "最温柔的月光";
		english0 = "The softest moonlight";
		chinese1 = "也敌不过";
		english1 = "is not better than";
		chinese2 = "你转瞬的回眸";
		english2 = "your fleeting glance back.";
		source = "三行情书";
		MySubTitle subtitle22 = new MySubTitle(3, 1, 21, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle22);
		//23
		chinese0 = "你走  我不送你";
		english0 = "If you'll leave, I won't see you off.";
		chinese1 = "你来  无论多大的风雨";
		english1 = "If you'll come back, I must go to embrace you";
		chinese2 = "我要去接你";
		english2 = "no matter how windy and rainy it is.";
		source = "梁实秋";
		MySubTitle subtitle23 = new MySubTitle(3, 1, 22, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle23);
		//24
		chinese0 = "我明白你会来";
		english0 = "I know you would come,";
		chinese1 = "所以我等";
		english1 = "so I wait.";
		source = "雨后  沈从文";
		// Only two pairs are used here, so the third pair is passed as empty literals rather than
		// chinese2 and english2. Those variables still hold the third pair of the previous entry,
		// and passing them would copy that entry's closing lines into this one.
		MySubTitle subtitle24 = new MySubTitle(3, 1, 23, chinese0, english0, chinese1, english1, "", "", source);
		// Called after construction and before the add. In this class, 2 is given to every entry
		// whose third pair is empty. The list stores the object itself, so the call must target
		// this same instance, not a copy.
		subtitle24.setType(2);
		subtitleList.add(subtitle24);
		//25
		chinese0 = "无论你遇见谁";
		english0 = "No matter who you meet,";
		chinese1 = "他都是你生命中该出现的人";
		english1 = "he is the person in your life.";
		chinese2 = "绝非偶然  他一定会教给你一些什么";
		english2 = "It's not an accident and he'll teach you something.";
		source = "释迦摩尼";
		MySubTitle subtitle25 = new MySubTitle(3, 1, 24, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle25);
		//26
		chinese0 = "一旦发现英雄也会落井";
		english0 = "Once a hero falls into a well,";
		chinese1 = "投石的人格外勇敢";
		english1 = "people will be quite brave to throw stones,";
		chinese2 = "人群会格外拥挤";
		english2 = "and the crowd will be unusually crowded.";
		source = "芳华  严歌苓";
		MySubTitle subtitle26 = new MySubTitle(3, 1, 25, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle26);
		// Returns the 26-entry list; the builder keeps no other reference to it.
		return subtitleList;
	}
	

	/**
	 * Builds catalog 2 with 7 entries at positions 0 through 6. The first entry is labelled as a
	 * prologue rather than numbered and takes position 0, while the blocks labelled 1 to 6 use
	 * positions 1 to 6.
	 */
	private ArrayList<MySubTitle> getSubtitle2(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle>();
		//prologue
		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "螃蟹在剥我的壳  笔记本在写我";
		english0 = "The crab is shelling me and the notebook is writing in me.";
		chinese1 = "漫天的我落在枫叶上雪花上";
		english1 = "I am falling onto maple leaves and snowflakes.";
		chinese2 = "而你在想我";
		english2 = "You are missing me.";
		source = "武汉大学三行诗大赛作品";
		// The prologue entry takes position 0, ahead of the numbered blocks. Inserting another
		// entry before it would mean renumbering every later position argument to keep positions
		// equal to list indexes.
		MySubTitle subtitle1 = new MySubTitle(3, 2, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);
		//1
		chinese0 = "你见或者不见我";
		english0 = "See me or not,";
		chinese1 = "我就在那里";
		english1 = "I am here,";
		chinese2 = "不悲不喜";
		english2 = "without joy or tear.";
		source = "见与不见  仓央嘉措";
		MySubTitle subtitle2 = new MySubTitle(3, 2, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		//2
		chinese0 = "生活一思索都是疑问";
		english0 = "Life is confusing if you think too much,";
		chinese1 = "唱出来才是歌";
		english1 = "but it's like a song if you sing it out.";
		chinese2 = "我选择后者";
		english2 = "I would chose the latter.";
		source = "我是你流浪过的一个地方  海桑";
		MySubTitle subtitle3 = new MySubTitle(3, 2, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		//3
		chinese0 = "从明天起";
		english0 = "From tomorrow on,";
		chinese1 = "做一个幸福的人";
		english1 = "I will be a happy man.";
		chinese2 = "喂马  劈柴  周游世界";
		english2 = "Grooming, chopping and traveling all over the world.";
		source = "面朝大海 春暖花开  海子";
		MySubTitle subtitle4 = new MySubTitle(3, 2, 3, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle4);
		//4
		chinese0 = "明月装饰了你的窗子";
		english0 = "The moon decorated your windows,";
		chinese1 = "你装饰了别人的梦";
		english1 = "and you decorated others' dreams.";
		source = "断章  卞之琳";
		// This is a two-pair entry, so empty literals fill the third pair. That keeps the lines
		// still held in chinese2 and english2 from the previous block out of this entry.
		MySubTitle subtitle5 = new MySubTitle(3, 2, 4, chinese0, english0, chinese1, english1, "", "", source);
		// Gives this two-pair entry type 2, the same value every two-pair entry in this class
		// receives.
		subtitle5.setType(2);
		subtitleList.add(subtitle5);
		//5
		chinese0 = "眼睛为她下着雨";
		english0 = "Eyes are raining for her,";
		chinese1 = "心却为她打着伞";
		english1 = "heart is holding umbrella for her,";
		chinese2 = "这就是爱情";
		english2 = "this is love.";
		source = "吉檀迦利  泰戈尔";
		MySubTitle subtitle6 = new MySubTitle(3, 2, 5, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle6);		
		//6
		chinese0 = "从前的日色变得慢";
		english0 = "The time went slowly before.";
		chinese1 = "车  马  邮件都慢";
		english1 = "Vehicles, horses and mails all went slowly.";
		chinese2 = "一生只够爱一个人";
		english2 = "One life is only enough to love one person.";
		source = "从前慢  木心";
		MySubTitle subtitle7 = new MySubTitle(3, 2, 6, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle7);		
		
		// Returns the 7-entry list.
		return subtitleList;
	}
	
	/**
	 * Builds catalog 3 with 13 entries at positions 0 through 12. Unlike the two builders before
	 * it, it has no separator comments, so the position argument is the only marker of order. It
	 * is the only builder that mixes all three shapes: ten three-pair entries, two two-pair
	 * entries set to type 2, and one single-pair entry set to type 1.
	 */
	private ArrayList<MySubTitle> getSubtitle3(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle>();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "一恨鲥鱼多刺";
		english0 = "First, I hate there're so many bones in the hilsa herring.";
		chinese1 = "二恨海棠无香";
		english1 = "Second, I hate the crabapple has no fragrance.";
		chinese2 = "三恨红楼梦未完";
		// The escaped double quotes stay in the stored text, so the English line shows a quoted
		// title.
		english2 = "Third, I hate \"A Dream in Red Mansions\" is unfinished.";
		source = "红楼梦魇  张爱玲";
		MySubTitle subtitle1 = new MySubTitle(3, 3, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);
		// Each block from here on reassigns all seven strings, including source, before
		// constructing its entry, so no value from the previous entry reaches the next one.
		chinese0 = "回忆这东西若是有气味的话";
		english0 = "If the memory has a smell,";
		chinese1 = "那就是樟脑的香";
		english1 = "it must be like the fragrance of the camphor,";
		chinese2 = "甜而稳妥";
		english2 = "which is sweet and proper.";
		source = "更衣记  张爱玲";
		MySubTitle subtitle2 = new MySubTitle(3, 3, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		chinese0 = "有些人一直没机会见";
		english0 = "There was someone that I had no chance to meet.";
		chinese1 = "等有机会见了";
		english1 = "However, when the chance was presented,";
		chinese2 = "却又犹豫了";
		english2 = "I hesitated.";
		source = "一别一辈子  张爱玲";
		MySubTitle subtitle3 = new MySubTitle(3, 3, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		chinese0 = "人生有时候";
		english0 = "Sometime life is";
		chinese1 = "总是很讽刺";
		english1 = "a bit ironic.";
		chinese2 = "一转身可能就是一世";
		english2 = "Maybe, your farewell means a separation for a lifetime.";
		source = "一别一辈子  张爱玲";
		MySubTitle subtitle4 = new MySubTitle(3, 3, 3, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle4);
		chinese0 = "你问我爱你值不值得";
		english0 = "You asked me if it was worthy to fall in love with you.";
		chinese1 = "其实你应该知道";
		english1 = "Actually you should know that";
		chinese2 = "爱就是不问值不值得";
		english2 = "I never care if it's worthy or not.";
		source = "半生缘  张爱玲";
		MySubTitle subtitle5 = new MySubTitle(3, 3, 4, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle5);
		chinese0 = "感情原来是这么脆弱的";
		english0 = "Love is so vulnerable sometimes,";
		chinese1 = "经得起风雨";
		english1 = "which can withstand wind and rain,";
		chinese2 = "却经不起平凡";
		english2 = "but can't stand the ordinary.";
		source = "一别一辈子  张爱玲";
		MySubTitle subtitle6 = new MySubTitle(3, 3, 5, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle6);
		chinese0 = "刚巧赶上了  那也没有别的话可说";
		english0 = "We met by chance, then I had nothing else to say,";
		chinese1 = "惟有轻轻地问一声";
		english1 = "but gently asking,";
		chinese2 = "噢  你也在这里吗";
		english2 = "\"Oh, you also here?\"";
		source = "爱  张爱玲";
		MySubTitle subtitle7 = new MySubTitle(3, 3, 6, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle7);
		chinese0 = "喜欢一个人";
		english0 = "If I like a person,";
		chinese1 = "会卑微到尘埃里";
		english1 = "I would be humble like the dust,";
		chinese2 = "然后开出花来";
		english2 = "and be delighted like flowers";
		source = "张爱玲";
		MySubTitle subtitle8 = new MySubTitle(3, 3, 7, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle8);
		chinese0 = "一个人";
		english0 = "The one";
		chinese1 = "对你借口太多";
		english1 = "who really cares about you";
		chinese2 = "那是因为不想在乎";
		english2 = "won't give you too many excuses.";
		source = "红玫瑰与白玫瑰  张爱玲";
		MySubTitle subtitle9 = new MySubTitle(3, 3, 8, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle9);
		chinese0 = "我以为爱情可以填满人生的遗憾";
		english0 = "I thought love can fulfill the dissatisfaction of life.";
		chinese1 = "然而  制造更多遗憾的";
		english1 = "However,";
		chinese2 = "却偏偏是爱情";
		english2 = "it is love that produces more regret.";
		source = "张爱玲";
		MySubTitle subtitle10 = new MySubTitle(3, 3, 9, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle10);
		chinese0 = "生命是一袭华美的袍";
		english0 = "Life is like a magnificent garment";
		chinese1 = "爬满了蚤子";
		english1 = "which is covered with lice.";
		source = "天才梦  张爱玲";
		// Position 10 is a two-pair entry. Its third pair is passed as empty literals for the same
		// reason as in the earlier builders.
		MySubTitle subtitle11 = new MySubTitle(3, 3, 10, chinese0, english0, chinese1, english1, "", "", source);
		// Type 2, matching the two filled pairs.
		subtitle11.setType(2);
		subtitleList.add(subtitle11);
		chinese0 = "浮华褪尽";
		english0 = "After flashily sparkling,";
		chinese1 = "人比烟花寂寥";
		english1 = "the people were lonelier than the fireworks.";
		source = "半生缘  张爱玲";
		MySubTitle subtitle12 = new MySubTitle(3, 3, 11, chinese0, english0, chinese1, english1, "", "", source);
		subtitle12.setType(2);
		subtitleList.add(subtitle12);
		chinese0 = "你还不来  我怎敢老去";
		english0 = "You haven't come and how could I get old?";
		source = "张爱玲";
		// Position 12 uses one pair only, so both the second and third pairs are empty literals.
		// Without that, chinese1 and english1 would still carry the second lines of the entry at
		// position 11.
		MySubTitle subtitle13 = new MySubTitle(3, 3, 12, chinese0, english0, "", "", "", "", source);
		// Type 1 appears only on this single-pair entry. Across this class, each setType call
		// passes the number of filled pairs, 1 or 2, and three-pair entries get no call at all.
		subtitle13.setType(1);
		subtitleList.add(subtitle13);
		
		// Returns the 13-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 4 with 12 entries at positions 0 through 11. Only the last, at position 11,
	 * has two pairs and type 2. Several assignments here carry trailing whitespace after the
	 * semicolon, which has no effect on the values.
	 */
	private ArrayList<MySubTitle> getSubtitle4(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle>();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "走到途中才忽然发现";
		english0 = "Now, in the midway of life,"; 
		chinese1 = "我只剩下一副模糊的面目";
		english1 = "I find myself left with vague features";  
		chinese2 = "和一条不能回头的路";
		english2 = "in a way never to be trodden backward.";  
		source = "独白  席慕蓉"; 
		MySubTitle subtitle1 = new MySubTitle(3, 4, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);  
		chinese0 = "我只是";
		english0 = "I am just";  
		chinese1 = "一棵孤独的树";
		english1 = "a lonely tree which is"; 
		chinese2 = "在抗拒着秋的来临";
		english2 = "resisting the approching of autumn."; 
		source = "树的画像  席慕蓉";
		MySubTitle subtitle2 = new MySubTitle(3, 4, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2); 
		chinese0 = "岁月已洒下天罗地网"; 
		english0 = "The time has cast a net,"; 
		chinese1 = "无法逃脱的"; 
		english1 = "and what can't get out";
		chinese2 = "是你的痛苦和我的忧伤"; 
		english2 = "is your misery and my grief."; 
		source = "囚  席慕蓉";
		MySubTitle subtitle3 = new MySubTitle(3, 4, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3); 
		chinese0 = "为什么欢乐总是乍现就凋落";
		english0 = "Why did the happiness always wither so quickly?";
		chinese1 = "走得最急的"; 
		english1 = "The most hurried"; 
		chinese2 = "都是最美的时光"; 
		english2 = "is always the most beautiful moments."; 
		source = "为什么  席慕蓉"; 
		MySubTitle subtitle4 = new MySubTitle(3, 4, 3, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle4);
		chinese0 = "我的青春";
		english0 = "My youth"; 
		chinese1 = "曾经是一张明信片"; 
		english1 = "was a postcard"; 
		chinese2 = "投递进你的从未曝光的深心";
		english2 = "which had been delivered to your unexposed and deep heart.";
		source = "明信片  席慕蓉";
		MySubTitle subtitle5 = new MySubTitle(3, 4, 4, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle5);
		chinese0 = "昨日  似远实近"; 
		english0 = "yesterday, seemingly far but really near,";
		chinese1 = "如落叶凋零"; 
		english1 = "like the fallen leaves,";
		chinese2 = "尽在我心"; 
		english2 = "is all in my mind.";
		source = "明信片  席慕蓉"; 
		MySubTitle subtitle6 = new MySubTitle(3, 4, 5, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle6);
		chinese0 = "暗暗羡慕"; 
		english0 = "I aways admire"; 
		chinese1 = "那四月的苹果花开"; 
		english1 = "the apple blossoms in april"; 
		chinese2 = "可以将一切说的那么明白"; 
		english2 = "which expose everything so clearly.";
		source = "明信片  席慕蓉";
		MySubTitle subtitle7 = new MySubTitle(3, 4, 6, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle7);
		chinese0 = "在有一天晚上"; 
		english0 = "On one night,"; 
		chinese1 = "忽然迎面遇见了"; 
		english1 = "I encountered";
		chinese2 = "那满溢的月光"; 
		english2 = "the brimming moonshine unexpectedly."; 
		source = "花开十行  席慕蓉"; 
		MySubTitle subtitle8 = new MySubTitle(3, 4, 7, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle8);
		chinese0 = "含着泪  我一读再读"; 
		english0 = "With tears in my eyes, I read again and again";
		chinese1 = "却不得不承认";
		english1 = "having to admit that";
		chinese2 = "青春是一本太仓促的书"; 
		english2 = "youth is a book so hastily written.";
		source = "青春  席慕蓉";
		MySubTitle subtitle9 = new MySubTitle(3, 4, 8, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle9);
		chinese0 = "我只是个戏子"; 
		english0 = "I am just a performer";
		chinese1 = "在别人的故事里"; 
		english1 = "who weeps for others' tales";
		chinese2 = "流着自己的泪";
		english2 = "forever.";
		source = "戏子  席慕蓉";
		MySubTitle subtitle10 = new MySubTitle(3, 4, 9, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle10);
		chinese0 = "在你身后落了一地的"; 
		english0 = "As you pass by the tree without noticing me,"; 
		chinese1 = "朋友啊  那不是花瓣"; 
		english1 = "my friend, upon the ground behind you";
		chinese2 = "是我凋零的心"; 
		english2 = "is not the fallen petals but my withered heart.";
		source = "一棵开花的树  席慕蓉";
		MySubTitle subtitle11 = new MySubTitle(3, 4, 10, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle11);
		chinese0 = "如何让你遇见我";
		english0 = "How let us meet";
		chinese1 = "在我最美丽的时刻"; 
		english1 = "in my most beautiful moment?";
		source = "一棵开花的树  席慕蓉";
		// The final entry of this catalog leaves the third pair empty through literals, so the
		// previous entry's third lines are not repeated.
		MySubTitle subtitle12 = new MySubTitle(3, 4, 11, chinese0, english0, chinese1, english1, "", "", source);
		// Type 2, for the two filled pairs.
		subtitle12.setType(2);
		subtitleList.add(subtitle12);		
		// Returns the 12-entry list.
		return subtitleList;
	}
	
	
	/**
	 * Builds catalog 5: three entries at positions 0 to 2, all with three filled pairs, so setType
	 * is never called here.
	 */
	private ArrayList<MySubTitle> getSubtitle5(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();
		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "不会有人喜欢倾听你的痛苦";
		english0 = "Maybe you should bear your pain alone.";
		chinese1 = "说给朋友  朋友不好受";
		english1 = "If you tell your friends, they will feel sad,";
		chinese2 = "说给敌人  敌人更开心";
		english2 = "and if you tell your enemys, they will feel happy.";
		source = "告白与告别  韩寒";
		MySubTitle subtitle1 = new MySubTitle(3, 5, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);
		chinese0 = "有时候";
		english0 = "Sometimes you felt that";
		chinese1 = "不是对方不在乎你";
		english1 = "someone never took you to heart.";
		chinese2 = "而是你把对方看的太重";
		english2 = "Acctually, you take it too seriously.";
		source = "韩寒";
		MySubTitle subtitle2 = new MySubTitle(3, 5, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		chinese0 = "有时候  你想证明给一万个人看";
		english0 = "Sometimes you wanted to prove to everyone,";
		chinese1 = "到后来  你发现只得到了一个明白的人";
		english1 = "but finally you found only one know you.";
		chinese2 = "那就够了";
		english2 = "That is enough.";
		source = "后会无期  韩寒";
		MySubTitle subtitle3 = new MySubTitle(3, 5, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		
		// Returns the 3-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 6 with 9 entries at positions 0 to 8. Every one has three filled pairs, so
	 * none gets an explicit type.
	 */
	private ArrayList<MySubTitle> getSubtitle6(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "我爱哭的时候便哭";
		english0 = "I will cry if I just want to,";
		chinese1 = "想笑的时候便笑"; 
		english1 = "and I will laugh if I just feel happy,";
		chinese2 = "只要这一切出于自然"; 
		english2 = "as long as all of this is spontaneous.";
		source = "流星雨  三毛";
		MySubTitle subtitle1 = new MySubTitle(3, 6, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);
		chinese0 = "人情冷暖正如花开花谢";
		english0 = "The fickleness of human is like the flowers bloom and fade.";
		chinese1 = "不如将这种现象";
		english1 = "Why not regard this phenonmenon as";
		chinese2 = "想成一种必然的季节"; 
		english2 = "the seasonal variation.";
		source = "亲爱的三毛  三毛";
		MySubTitle subtitle2 = new MySubTitle(3, 6, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		chinese0 = "心若没有栖息的地方"; 
		english0 = "If the heart have no home,";
		chinese1 = "到哪里"; 
		english1 = "my life will be the vagrancy";
		chinese2 = "都是在流浪"; 
		english2 = "wherever I go.";
		source = "三毛";
		MySubTitle subtitle3 = new MySubTitle(3, 6, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		chinese0 = "每次考试就像是一种屈辱"; 
		english0 = "I felt humiliated every time I took a test,";
		chinese1 = "你说你会了  别人不相信"; 
		english1 = "because others didn't trust that you had understood"; 
		chinese2 = "偏拿张白纸要你来证明"; 
		english2 = "unless you could prove it on the test papers."; 
		source = "雨季不再来  三毛"; 
		MySubTitle subtitle4 = new MySubTitle(3, 6, 3, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle4);
		chinese0 = "或许  我们终究会有那么一天";  
		english0 = "Maybe finally,"; 
		chinese1 = "牵着别人的手"; 
		english1 = "we will hold other hands";
		chinese2 = "遗忘曾经的他"; 
		english2 = "and forget each other.";  
		source = "雨季不再来  三毛";
		MySubTitle subtitle5 = new MySubTitle(3, 6, 4, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle5);
		chinese0 = "我来不及认真地年轻";
		english0 = "I had no time to enjoy my youth decently.";
		chinese1 = "待明白过来时";
		english1 = "When I realized it,";
		chinese2 = "只能选择认真地老去";
		english2 = "I could only grow old decently.";
		source = "三毛";
		MySubTitle subtitle6 = new MySubTitle(3, 6, 5, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle6);
		chinese0 = "我笑  便面如春花";
		english0 = "When I smile, my face will be like a spring flower,";
		chinese1 = "定是能感动人的";
		english1 = "which can certainly touch someone's heart,";
		chinese2 = "任他是谁";
		english2 = "no matter who the one is.";
		source = "倾城  三毛";
		MySubTitle subtitle7 = new MySubTitle(3, 6, 6, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle7);
		chinese0 = "每想你一次";
		english0 = "Every time I miss you,";
		chinese1 = "天上飘落一粒沙"; 
		english1 = "a grain of sand fell down from the sky,";
		chinese2 = "从此形成了撒哈拉"; 
		english2 = "which accumulated to the Sahara.";  
		source = "三毛";
		MySubTitle subtitle8 = new MySubTitle(3, 6, 7, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle8);
		chinese0 = "如果有来生";
		english0 = "If there was an afterlife,"; 
		chinese1 = "要做一棵树";
		english1 = "I would be a tree,";
		chinese2 = "站成永恒  没有悲欢的姿势"; 
		english2 = "standing there for an eternity, without joys or sorrows. "; 
		source = "说给自己听  三毛"; 
		MySubTitle subtitle9 = new MySubTitle(3, 6, 8, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle9);
		
		// Returns the 9-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 7 with 4 entries at positions 0 to 3. The last one has two pairs and is set
	 * to type 2.
	 */
	private ArrayList<MySubTitle> getSubtitle7(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "每个人都有属于自己的一片森林";
		english0 = "Everyone had their own forest.";
		chinese1 = "迷失的人迷失了";
		english1 = "Someone lost,"; 
		chinese2 = "相逢的人会再相逢";
		english2 = "and someone met again."; 
		source = "挪威的森林  村上春树"; 
		MySubTitle subtitle1 = new MySubTitle(3, 7, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle1);
		chinese0 = "我一直以为人是慢慢变老的";
		english0 = "I had always thought that people aged gradually,"; 
		chinese1 = "其实不是";
		english1 = "but actually,";
		chinese2 = "人是一瞬间变老的";
		english2 = "people aged in a sudden."; 
		source = "舞！舞！舞！  村上春树";
		MySubTitle subtitle2 = new MySubTitle(3, 7, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle2);
		chinese0 = "刚刚好";
		english0 = "Just right";
		chinese1 = "看见你幸福的样子";
		english1 = "I see your look of happiness,";
		chinese2 = "于是幸福着你的幸福";
		english2 = "then I feel happy for you.";
		source = "国境以南太阳以西  村上春树";
		MySubTitle subtitle3 = new MySubTitle(3, 7, 2, chinese0, english0, chinese1, english1, chinese2, english2, source);
		subtitleList.add(subtitle3);
		chinese0 = "哪里会有人喜欢孤独"; 
		english0 = "No one likes being alone.";  
		chinese1 = "不过是不喜欢失望罢了"; 
		english1 = "They just don't like being disappointed.";
		source = "挪威的森林  村上春树";
		// As elsewhere, the third pair is given as empty literals, so the previous entry's third
		// lines are not repeated here.
		MySubTitle subtitle4 = new MySubTitle(3, 7, 3, chinese0, english0, chinese1, english1, "", "", source);
		subtitle4.setType(2);
		subtitleList.add(subtitle4);
		
		// Returns the 4-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 8 with 3 entries at positions 0 to 2. The entry at position 2 has two pairs
	 * and type 2.
	 */
	private ArrayList<MySubTitle> getSubtitle8(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "人走茶凉伤感吗  不伤感";
		english0 = "That the tea cooled as the person left never made me sad.";
		chinese1 = "真正伤感的是";
		english1 = "What really made me sad is that";
		chinese2 = "人走了  把我的茶杯也骗走了";
		english2 = "the person was gone and cheated me out of my teacup.";
		source = "王小波"; 
		MySubTitle subtitle1 = new MySubTitle(3, 8, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle1);
		chinese0 = "每个人都有自己的本质"; 
		english0 = "Everyone has their own nature,";  
		chinese1 = "放到合适的地方就大放光彩"; 
		english1 = "which will be brilliant in the right area."; 
		chinese2 = "我的本质是流氓土匪一类";
		english2 = "My nature is kind of a badass.";
		source = "黄金时代  王小波";
		MySubTitle subtitle2 = new MySubTitle(3, 8, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle2);
		chinese0 = "但愿我和你"; 
		english0 = "I wish that you and me";  
		chinese1 = "是一支唱不完的歌"; 
		english1 = "will be like a song without end."; 
		source = "爱你就像爱生命  王小波";
		// The empty literals fill the unused third pair; the type 2 set next matches this two-pair
		// shape.
		MySubTitle subtitle3 = new MySubTitle(3, 8, 2, chinese0, english0, chinese1, english1, "", "", source); 
		subtitle3.setType(2); 
		subtitleList.add(subtitle3);
		
		// Returns the 3-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 9 with two three-pair entries at positions 0 and 1; no type is set.
	 */
	private ArrayList<MySubTitle> getSubtitle9(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "向来缘浅  奈何情深"; 
		english0 = "We are in love but have no luck to be lovers.";  
		chinese1 = "既然琴瑟起"; 
		english1 = "Listen, the sound of the harp is so sweet."; 
		chinese2 = "何以笙箫默";
		english2 = "Why the flute is still silent?";
		source = "何以笙箫默  顾漫"; 
		MySubTitle subtitle1 = new MySubTitle(3, 9, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle1);
		chinese0 = "如果"; 
		english0 = "If I had known";  
		chinese1 = "我知道有一天会这么爱你"; 
		english1 = "I would love you so much one day,"; 
		chinese2 = "我一定对你一见钟情";
		english2 = "I must fall in love with you at first sight.";
		source = "微微一笑很倾城  顾漫"; 
		MySubTitle subtitle2 = new MySubTitle(3, 9, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle2);
		
		// Returns the 2-entry list.
		return subtitleList;
		
	}
	
	/**
	 * Builds catalog 10, reached by the last switch case and thus by index catalogNum. It holds
	 * two three-pair entries at positions 0 and 1.
	 */
	private ArrayList<MySubTitle> getSubtitle10(){
		ArrayList<MySubTitle> subtitleList = new ArrayList<MySubTitle> ();

		String chinese0, english0, chinese1, english1,chinese2, english2, source;
		chinese0 = "想要忘记一段感情"; 
		english0 = "If you want to forget a relationship,";  
		chinese1 = "方法永远只有一个"; 
		english1 = "there's always just one way,";
		chinese2 = "时间和新欢";
		english2 = "to let time pass away and find a new lover.";
		source = "面包树上的女人  张小娴"; 
		MySubTitle subtitle1 = new MySubTitle(3, 10, 0, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle1);
		chinese0 = "孤单不是与生俱来"; 
		english0 = "Loneliness is never inherent.";  
		chinese1 = "而是"; 
		english1 = "It appears";
		chinese2 = "由你爱上一个人的那一刻开始";
		english2 = "at the moment that you fall in love.";
		source = "张小娴"; 
		MySubTitle subtitle2 = new MySubTitle(3, 10, 1, chinese0, english0, chinese1, english1, chinese2, english2, source);  
		subtitleList.add(subtitle2);
		
		// Returns the 2-entry list, the result for the highest valid catalog index.
		return subtitleList;
		
	}
	
}
