/*
 * Holds a fixed set of bilingual text entries in nine numbered groups and hands out one group at a
 * time as a newly built list. A caller passes a group number from 1 to catalogNum to getSubtitle,
 * which switches to the private builder with the same digit. Each builder creates a new ArrayList,
 * constructs one MySubTitle per entry from the shared catalog1 value, the group number, a running
 * index, three text pairs and a label, and returns the list. Nothing is cached, so every call
 * rebuilds the whole group, and no state changes between calls, so calls may come in any order.
 * Entries that fill only two text pairs pass empty strings for the third and are marked with
 * setType(2).
 */
package com.pelnoren.subtitle;

import java.util.ArrayList;

/**
 * Apart from two constants this class holds no state. Creating an instance does no work, and
 * separate instances build the same entries, because every builder produces its data from literals
 * at call time.
 */
public class Film3Subtitle4 {
	/**
	 * Passed as the first constructor argument of every MySubTitle built in this class, so all
	 * nine groups carry the same value, 4, and changing it changes every entry at once. It is an
	 * instance field rather than a static one, so it can only be read through an object.
	 */
	private final int catalog1 = 4;
	/**
	 * Number of groups getSubtitle can serve. It equals the highest case label, 9, so the valid
	 * range is 1 to catalogNum inclusive. The class never reads this constant itself, so it must
	 * be kept in step with the switch by hand when a group is added or removed.
	 */
	public static final int catalogNum = 9;

	/**
	 * Needs no setup, because each builder creates its own list and entries only when asked.
	 */
	public Film3Subtitle4() {

	}

	/**
	 * Returns every entry of one group. For example, getSubtitle(4) returns eight entries indexed
	 * 0 to 7, and getSubtitle(1) returns 32. Any other number, such as 0, 10 or a negative value,
	 * matches no case and yields null, so callers must either stay within 1..catalogNum or check
	 * the result for null. Each call returns a list created during that call, so changing it does
	 * not affect what later calls return.
	 */
	public ArrayList<MySubTitle> getSubtitle(int catalog) {
		// Starts as null so that a catalog matching no case falls through the switch and is
		// returned as null rather than as an empty list.
		ArrayList<MySubTitle> mArrayList = null;
		// Each case label calls the builder with the same digit. There is no default branch, which
		// is why out-of-range numbers end as null.
		switch (catalog) {
		case 1:
			mArrayList = getSubtitle1();
			break;
		case 2:
			mArrayList = getSubtitle2();
			break;
		case 3:
			mArrayList = getSubtitle3();
			break;
		case 4:
			mArrayList = getSubtitle4();
			break;
		case 5:
			mArrayList = getSubtitle5();
			break;
		case 6:
			mArrayList = getSubtitle6();
			break;
		case 7:
			mArrayList = getSubtitle7();
			break;
		case 8:
			mArrayList = getSubtitle8();
			break;
		// The highest label, equal to catalogNum. Any catalog above it skips every case.
		case 9:
			mArrayList = getSubtitle9();
			break;
		}
		// Either null or the list just built by the chosen builder. A builder never returns null
		// itself, so a null here can only come from an unmatched catalog.
		return mArrayList;
	}

	/**
	 * Builds group 1, the largest, with 32 entries indexed 0 through 31 in the order they are
	 * added, so each entry's index equals its position in the returned list. Most entries fill all
	 * three text pairs; only indexes 28 and 31 fill two and are flagged with setType(2).
	 */
	private ArrayList<MySubTitle> getSubtitle1() {
		// A new list on every call, so nothing built here is shared between two calls to
		// getSubtitle(1).
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		// Each entry is described by seven locals: three pairs in which the first string holds the
		// Chinese line and the second its English counterpart, then a label in mD4. The same
		// locals are reassigned for every later entry. Because the constructor receives the
		// current values at the moment of the call, reassigning a local afterwards cannot alter an
		// entry already added.
		String mD11 = "这一切的背后";
		String mD12 = "Behind all this,";
		String mD21 = "究竟是人性的扭曲";
		String mD22 = "is the distortion of humanity,";
		String mD31 = "还是道德的沦丧";
		String mD32 = "or the compromise of morality?";
		String mD4 = "段子";
		// Arguments in order: the shared catalog1 value, the group number (1 in this builder), the
		// index within the group, the three text pairs and the label. The group number and index
		// are typed by hand in every call. When an entry is inserted in the middle, every
		// following index must be renumbered to keep index and list position equal.
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 1, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		// Every local is assigned again, even when the value repeats, as the label does. Leaving
		// one assignment out would silently reuse the previous entry's text instead of failing.
		mD11 = "当我不接电话不回信息的时候";
		mD12 = "When I don't answer your call or message,";
		mD21 = "你可以试试发红包";
		mD22 = "you can try to send a red envelope to me.";
		mD31 = "如果我还是没反应  那再发一个";
		mD32 = "If it still doesn't work, please send one more.";
		mD4 = "段子";
		// Index 1 at list position 1. Each later entry in this builder raises the index by exactly
		// one, up to 31.
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 1, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "别家妹子二十几岁  瘦脸针  割眼皮";
		mD12 = "To other girls, twenties means botox and eyelid surgery.";
		mD21 = "我的二十几岁";
		mD22 = "In my twenties,";
		mD31 = "这个好吃  这尼玛也好吃  哈哈哈";
		// Quotation marks that appear inside the English line are escaped with a backslash in the
		// Java literal, so the text itself contains plain double quotes.
		mD32 = "\"Taste good!\", \"Amazingly delicious, hahaha!\".";
		mD4 = "段子";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 1, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		mD11 = "回想这几年  尝尽社会艰辛";
		mD12 = "In recent years, I have been struggling in the society,";
		mD21 = "从开始的30万  到现在的1600万";
		mD22 = "from 300 thousands to now 16 millions.";
		mD31 = "不禁感叹  像素越高  拍照越清晰";
		mD32 = "I wanna say, the more pixels, the clearer the photo is.";
		mD4 = "段子";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 1, 3, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle3);

		mD11 = "怎么那么多人开始自称宝宝了";
		mD12 = "Why so many people start to call themselves baby,";
		mD21 = "都多大年纪了  还要不要脸";
		mD22 = "and don't they feel ashamed to speak that way at that age?";
		mD31 = "宝宝只有我一个  好吗";
		mD32 = "There is just one baby, it's me, ok?";
		mD4 = "段子";
		MySubTitle mMySubTitle4 = new MySubTitle(catalog1, 1, 4, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle4);

		mD11 = "找女朋友就要找那种有男朋友的";
		mD12 = "If you want a girlfriend, look for those who have boyfriends,";
		mD21 = "因为你只要打败她们的男朋友";
		mD22 = "because you only need to defeat their boyfriends,";
		mD31 = "而单身的  你却要打败她们的幻想";
		mD32 = "but to those single, you have to defeat their illusions.";
		mD4 = "段子";
		MySubTitle mMySubTitle5 = new MySubTitle(catalog1, 1, 5, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle5);

		mD11 = "要分手就分吧";
		mD12 = "Just break up if you want to,";
		mD21 = "不用说什么你配不上我这种话";
		mD22 = "and never say that you do not match me,";
		mD31 = "我们又不是手机和充电器";
		mD32 = "as we are never the phone and the charger.";
		// A label can carry a second part after the first, separated by two spaces. This is the
		// same spacing the Chinese lines use between phrases.
		mD4 = "段子  蔡康永";
		MySubTitle mMySubTitle6 = new MySubTitle(catalog1, 1, 6, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle6);

		mD11 = "你这个人好坏的";
		mD12 = "You bastard!";
		mD21 = "把我骗来这么远";
		mD22 = "You wangled me here from so far,";
		mD31 = "一百块钱都不给我";
		mD32 = "but were reluctant to gave me 100 yuan.";
		mD4 = "段子  网络热门事件";
		MySubTitle mMySubTitle7 = new MySubTitle(catalog1, 1, 7, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle7);

		mD11 = "没有什么是马克思理论不能解决的";
		mD12 = "Marxism always provides the best solution to every problem.";
		mD21 = "如果有";
		mD22 = "If it doesn't work,";
		mD31 = "就是没有结合中国特色社会主义";
		mD32 = "please take into account Chinese characteristics.";
		mD4 = "段子";
		MySubTitle mMySubTitle8 = new MySubTitle(catalog1, 1, 8, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle8);

		mD11 = "别以为世界抛弃了你";
		mD12 = "You always felt you were abandoned by the world.";
		mD21 = "其实";
		mD22 = "Actually,";
		mD31 = "世界压根没空搭理你";
		mD32 = "the world had never noticed you.";
		mD4 = "段子  爱情公寓";
		MySubTitle mMySubTitle9 = new MySubTitle(catalog1, 1, 9, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle9);

		mD11 = "可是为什么";
		mD12 = "I don't know why";
		mD21 = "有些人经历了一世的风雨";
		mD22 = "many people have suffered so much hardship";
		mD31 = "也没见到什么彩虹";
		mD32 = "but still live so hard?";
		mD4 = "段子";
		MySubTitle mMySubTitle10 = new MySubTitle(catalog1, 1, 10, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle10);

		mD11 = "如果你的前女友和现女友同时掉进水里";
		mD12 = "If your ex and current girlfriend fall into the water";
		mD21 = "那么";
		mD22 = "at the same time,";
		mD31 = "我可以做你女朋友吗";
		mD32 = "can you be my boyfriend?";
		mD4 = "段子";
		MySubTitle mMySubTitle11 = new MySubTitle(catalog1, 1, 11, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle11);

		mD11 = "你会喜欢我吗";
		mD12 = "Will you fall in love with me?";
		mD21 = "虽然我没有房  没有车  也没有钱";
		mD22 = "I know I have no house, no car and no money,";
		mD31 = "但是我骚啊";
		mD32 = "but I'm coquettish.";
		mD4 = "段子";
		MySubTitle mMySubTitle12 = new MySubTitle(catalog1, 1, 12, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle12);

		mD11 = "我最见不得的就是女人在我面前哭";
		mD12 = "I hate to see girls cry,";
		mD21 = "因为她哭的时候";
		mD22 = "because everytime they cry,";
		mD31 = "我就想笑  哈哈哈哈";
		mD32 = "I burst into laugh.";
		mD4 = "段子";
		MySubTitle mMySubTitle13 = new MySubTitle(catalog1, 1, 13, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle13);

		mD11 = "世界如此美妙";
		mD12 = "The world is so wonderful";
		mD21 = "我却如此暴躁";
		mD22 = "whereas I am so irritable.";
		mD31 = "这样不好  不好";
		mD32 = "Keep calm, keep calm!";
		mD4 = "段子  武林外传";
		MySubTitle mMySubTitle14 = new MySubTitle(catalog1, 1, 14, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle14);

		mD11 = "热恋是一种怎样的体验";
		mD12 = "What is the experience of passionate love?";
		mD21 = "两个长的像猪一样的人";
		mD22 = "There are two people who look like hogs";
		mD31 = "还怕对方被抢走了";
		mD32 = "but always are afraid of losing each other.";
		mD4 = "神对话";
		MySubTitle mMySubTitle15 = new MySubTitle(catalog1, 1, 15, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle15);

		mD11 = "我要考牛津";
		// In this entry and the next, the second string of each pair holds a romanized rendering
		// of the Chinese line rather than an English translation, so the English-side slot does
		// not always hold English.
		mD12 = "Wo yao kao niujin.";
		mD21 = "哇  你真有志向";
		mD22 = "Wa, ni zhen you zhi xiang.";
		mD31 = "老板  我再要两串大腰子";
		mD32 = "Lao ban, wo zai yao liang chuan da yao zi.";
		mD4 = "神对话";
		MySubTitle mMySubTitle16 = new MySubTitle(catalog1, 1, 16, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle16);

		// A two-speaker exchange is packed into one line by putting a dash before each speech and
		// two spaces between them, in both strings of the pair.
		mD11 = "-买花么先生  -我买花干什么";
		mD12 = "-Mai hua me xian sheng.  -Wo mai hua gan shen me?";
		mD21 = "买花送女朋友啊";
		mD22 = "Mai hua song nv peng you a.";
		mD31 = "买多少送一个女朋友";
		mD32 = "Mai duo shao song yi ge nv peng you?";
		mD4 = "神对话";
		MySubTitle mMySubTitle17 = new MySubTitle(catalog1, 1, 17, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle17);

		mD11 = "有次老板说  带上吃饭家伙开会";
		mD12 = "Once my boss told us to have a meeting with chifanjiahuo.";
		mD21 = "别人都带上了笔记本电脑";
		mD22 = "Then almost everyone took a laptop,";
		mD31 = "我特么居然带了个碗";
		mD32 = "but unbelievably I took a bowl.";
		mD4 = "段子";
		MySubTitle mMySubTitle18 = new MySubTitle(catalog1, 1, 18, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle18);

		mD11 = "天气不好  宅在家";
		mD12 = "I alway stay at home during the bad weather.";
		mD21 = "天气好";
		mD22 = "If the weather is nice,";
		mD31 = "心情美美地宅在家";
		mD32 = "I will still be at home in better spirit.";
		mD4 = "段子";
		MySubTitle mMySubTitle19 = new MySubTitle(catalog1, 1, 19, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle19);

		mD11 = "游戏输了  可以再开一局";
		mD12 = "If you lose the game, you can try again.";
		mD21 = "女朋友没了";
		mD22 = "However, if you lose your girlfriend,";
		mD31 = "那游戏就可以一直玩下去了";
		mD32 = "you can keep playing game freely.";
		mD4 = "段子";
		MySubTitle mMySubTitle20 = new MySubTitle(catalog1, 1, 20, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle20);

		mD11 = "女孩子千万不要夜跑";
		mD12 = "Girls, never run at night.";
		mD21 = "太危险了";
		mD22 = "It's so dangerous,";
		mD31 = "万一遇到烧烤摊就完了";
		mD32 = "when you pass by the side-street barbecues.";
		mD4 = "段子";
		MySubTitle mMySubTitle21 = new MySubTitle(catalog1, 1, 21, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle21);

		mD11 = "别看他们表面光鲜亮丽的样子";
		mD12 = "You know they always seem gorgeous,";
		mD21 = "其实";
		mD22 = "actually,";
		mD31 = "他们背地里更加幸福";
		mD32 = "they really have a wonderful life.";
		mD4 = "段子";
		MySubTitle mMySubTitle22 = new MySubTitle(catalog1, 1, 22, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle22);

		mD11 = "都说强扭的瓜不甜";
		mD12 = "It's said the melon being twisted is not sweet,";
		mD21 = "可我并不在乎它甜不甜";
		mD22 = "but I don't care whether it's sweet or not.";
		mD31 = "只想把它扭下来  扭下来我就开心了";
		mD32 = "I just want to twist off it and I will be happy.";
		mD4 = "段子";
		MySubTitle mMySubTitle23 = new MySubTitle(catalog1, 1, 23, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle23);

		mD11 = "其实也不必为眼前的不幸而悲伤";
		mD12 = "Never be sad for the misfortune now,";
		mD21 = "也许明天";
		mD22 = "maybe tomorrow";
		mD31 = "就更绝望了";
		mD32 = "you will be more hopeless.";
		mD4 = "段子";
		MySubTitle mMySubTitle24 = new MySubTitle(catalog1, 1, 24, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle24);

		mD11 = "我真的不懂";
		mD12 = "I really don't understand";
		mD21 = "为何我那么穷";
		mD22 = "why I am so poor";
		mD31 = "还能吃那么胖";
		mD32 = "but so fat.";
		mD4 = "段子";
		MySubTitle mMySubTitle25 = new MySubTitle(catalog1, 1, 25, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle25);

		mD11 = "有没有那种各方面都很优秀";
		mD12 = "I want such kind of boys who are excellence";
		mD21 = "但不喜欢跟自己一样优秀";
		mD22 = "but like the girls who";
		mD31 = "喜欢跟自己相反的  那种小哥哥";
		mD32 = "are not so excellence as them.";
		mD4 = "段子";
		MySubTitle mMySubTitle26 = new MySubTitle(catalog1, 1, 26, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle26);

		mD11 = "你能不能借我两毛钱啊";
		mD12 = "Can I borrow two cents from you?";
		mD21 = "因为";
		mD22 = "Because";
		mD31 = "我不想跟你连一毛钱的关系也没有";
		mD32 = "I don't want I'm none of your business.";
		mD4 = "段子";
		MySubTitle mMySubTitle27 = new MySubTitle(catalog1, 1, 27, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle27);

		mD11 = "咦  镜子里这可人是谁";
		mD12 = "Who is the little cutie in the mirror?";
		mD21 = "怎么在对我散发魅力";
		mD22 = "Why is she casting charm to me?";
		mD4 = "段子";
		// Only two pairs are used. The third pair is passed as literal empty strings instead of
		// mD31 and mD32, which still hold the previous entry's text and would otherwise carry over
		// into this one.
		MySubTitle mMySubTitle28 = new MySubTitle(catalog1, 1, 28, mD11, mD12, mD21, mD22, "", "", mD4);
		// In this class, every entry built with an empty third pair receives setType(2) right
		// after construction and before it is added to the list, and no three-pair entry calls
		// setType. A new two-line entry should follow the same steps.
		mMySubTitle28.setType(2);
		mArrayList1.add(mMySubTitle28);

		mD11 = "你们都说男生花心";
		mD12 = "You say boys are always fickle in love,";
		mD21 = "我就想为他们打抱不平了";
		mD22 = "but I want to defend them against the injustice.";
		mD31 = "他们一直喜欢十八岁小姑娘从没变过";
		mD32 = "They love 18 years old girls and never have changed.";
		mD4 = "段子";
		MySubTitle mMySubTitle29 = new MySubTitle(catalog1, 1, 29, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle29);
		
		mD11 = "别人笑起来很好看";
		mD12 = "Others look nice when smiling.";
		mD21 = "而你不一样";
		mD22 = "You're different.";
		mD31 = "你看起来很好笑";
		mD32 = "You look funny.";
		mD4 = "段子";
		MySubTitle mMySubTitle30 = new MySubTitle(catalog1, 1, 30, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle30);

		mD11 = "没有了魔鬼般的身材";
		mD12 = "Without the devil figure,";
		mD21 = "我要这张帅气的脸有何用";
		mD22 = "my beautiful face will become useless.";
		mD4 = "段子";
		// Same two-pair form as index 28: empty third pair, then setType(2) before the add.
		MySubTitle mMySubTitle31 = new MySubTitle(catalog1, 1, 31, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle31.setType(2);
		mArrayList1.add(mMySubTitle31);

		// Returns all 32 entries in insertion order. The list is never empty and never null.
		return mArrayList1;
	}

	/**
	 * Builds group 2: 18 entries indexed 0 to 17. Indexes 9, 10, 12, 13 and 14 are two-pair
	 * entries marked with setType(2); the rest use all three pairs.
	 */
	private ArrayList<MySubTitle> getSubtitle2() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "别不好意思拒绝别人";
		String mD12 = "Don't feel embarrassed to refuse,";
		String mD21 = "那些好意思为难你的人";
		String mD22 = "becasue those who embarrass you";
		String mD31 = "也不是什么好人";
		String mD32 = "may not be nice guys.";
		String mD4 = "人生";
		// The group number passed is 2 for every entry in this builder. An entry copied from
		// another builder must have this argument and its index changed, or it will carry the
		// wrong group while sitting in this list.
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 2, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "父母尚在苟且";
		mD12 = "Our parents are living a tough life,";
		mD21 = "我们却在炫耀";
		mD22 = "whereas we are flaunting";
		mD31 = "诗和远方";
		mD32 = "poems and remote sceneries.";
		mD4 = "人生";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 2, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "忽然觉得";
		mD12 = "You suddenly understood that";
		mD21 = "他回你信息慢是有原因的";
		mD22 = "the reason why he replied your message slowly";
		mD31 = "他陪的是  比你更重要的人";
		mD32 = "was that you were not the most important one.";
		mD4 = "人生";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 2, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		mD11 = "有些人出现在你生命里";
		mD12 = "Someone appeared in your life,";
		mD21 = "就是为了要告诉你";
		mD22 = "just to tell you that";
		mD31 = "你真好骗";
		mD32 = "you were so easily fooled.";
		mD4 = "人生";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 2, 3, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle3);

		mD11 = "没有感同身受这回事";
		mD12 = "There is no empathy in the world.";
		mD21 = "针扎不到别人身上";
		mD22 = "People never know how acute the pain is";
		mD31 = "他们就不知道有多痛";
		mD32 = "if they never be punched by needles.";
		mD4 = "人生";
		MySubTitle mMySubTitle4 = new MySubTitle(catalog1, 2, 4, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle4);

		mD11 = "最怕一生碌碌无为";
		mD12 = "If my life ends up with nothing,";
		mD21 = "还安慰自己";
		mD22 = "should I relieve myself that";
		mD31 = "说平凡可贵";
		mD32 = "I just enjoy the ordinary days?";
		mD4 = "人生";
		MySubTitle mMySubTitle5 = new MySubTitle(catalog1, 2, 5, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle5);

		mD11 = "懂事的孩子并不好过";
		mD12 = "Quiet babies never get attention,";
		mD21 = "毕竟会哭的孩子";
		mD22 = "whereas crying babies";
		mD31 = "才有糖吃";
		mD32 = "always get candies.";
		mD4 = "人生";
		MySubTitle mMySubTitle6 = new MySubTitle(catalog1, 2, 6, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle6);

		mD11 = "也许  现实就是这样";
		mD12 = "Maybe the fact is that";
		mD21 = "你过着别人羡慕的生活";
		mD22 = "you live a enviable life";
		mD31 = "而自己  又在羡慕着别人";
		mD32 = "but always envy others'.";
		mD4 = "人生";
		MySubTitle mMySubTitle7 = new MySubTitle(catalog1, 2, 7, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle7);

		mD11 = "做自己喜欢做的事  以为明天就会红";
		mD12 = "I did what I liked and believed I would succeed.";
		mD21 = "又或者没有找好下家就辞去了工作";
		mD22 = "Once I even quit before getting the next job.";
		mD31 = "可是  忽然之间  就三十岁了";
		mD32 = "Suddenly, I find I'm thirty years old.";
		mD4 = "人生  薛之谦";
		MySubTitle mMySubTitle8 = new MySubTitle(catalog1, 2, 8, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle8);

		mD11 = "那不叫原谅";
		mD12 = "It is not called forgiveness.";
		mD21 = "那叫  算了";
		mD22 = "It is called, let it go.";
		mD4 = "人生  蔡康永";
		MySubTitle mMySubTitle9 = new MySubTitle(catalog1, 2, 9, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle9.setType(2);
		mArrayList1.add(mMySubTitle9);

		mD11 = "怕鬼真是太幼稚了";
		mD12 = "It's so naive to be afraid of ghosts.";
		mD21 = "我带你去看看人心";
		mD22 = "Let me show you the depths of people's hearts.";
		mD4 = "人生";
		// Consecutive two-pair entries each need their own setType(2) call, because the flag is
		// set on each object and not on the group.
		MySubTitle mMySubTitle10 = new MySubTitle(catalog1, 2, 10, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle10.setType(2);
		mArrayList1.add(mMySubTitle10);

		mD11 = "如果有一天  你嫁为人妻";
		mD12 = "If one day you become other man's wife,";
		mD21 = "请别忘记  娶你是我毕生的梦想";
		mD22 = "remember that it's my lifelong dream to marry you.";
		mD31 = "我的女王殿下  臣退了";
		mD32 = "Your highness, I gotta go.";
		mD4 = "人生  这一退就是一辈子";
		MySubTitle mMySubTitle11 = new MySubTitle(catalog1, 2, 11, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle11);

		mD11 = "等不到清晨的粥";
		mD12 = "Since I can't wait for the porridge in the morning,";
		mD21 = "就倒满深夜的酒";
		mD22 = "let me fill the glass with wine late at night.";
		mD4 = "人生";
		MySubTitle mMySubTitle12 = new MySubTitle(catalog1, 2, 12, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle12.setType(2);
		mArrayList1.add(mMySubTitle12);

		mD11 = "不是歌变好听了";
		mD12 = "The songs sound more touching now,";
		mD21 = "而是我们都有故事了";
		mD22 = "because we all have our own stories.";
		mD4 = "人生";
		MySubTitle mMySubTitle13 = new MySubTitle(catalog1, 2, 13, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle13.setType(2);
		mArrayList1.add(mMySubTitle13);

		mD11 = "感情就到这吧";
		mD12 = "Let's stop here.";
		mD21 = "我选尊严";
		mD22 = "I choose dignity.";
		mD4 = "人生";
		MySubTitle mMySubTitle14 = new MySubTitle(catalog1, 2, 14, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle14.setType(2);
		mArrayList1.add(mMySubTitle14);

		mD11 = "先是没能变成你喜欢的样子";
		mD12 = "I couldn't become the way you like,";
		mD21 = "又丢了自己原有的样子";
		mD22 = "but I lost my original way.";
		mD31 = "前前后后输了个彻底";
		mD32 = "Finally, I lost everything.";
		mD4 = "人生";
		MySubTitle mMySubTitle15 = new MySubTitle(catalog1, 2, 15, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle15);

		mD11 = "兄弟  你还年轻";
		mD12 = "You are so young, boy.";
		mD21 = "遇到了对的人";
		mD22 = "Even if you meet the one who is right,";
		mD31 = "你也抓不住";
		mD32 = "you still can't hold it.";
		mD4 = "人生";
		MySubTitle mMySubTitle16 = new MySubTitle(catalog1, 2, 16, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle16);

		mD11 = "每个早上你都有两个选择";
		mD12 = "Every morning you have two choices,";
		mD21 = "继续沉睡在梦乡";
		mD22 = "continue to sleep with your dreams";
		mD31 = "或者醒来去追逐梦想";
		mD32 = "or wake up and chase them.";
		mD4 = "人生";
		MySubTitle mMySubTitle17 = new MySubTitle(catalog1, 2, 17, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle17);

		// Returns the 18 entries in index order.
		return mArrayList1;
	}

	/**
	 * Builds group 3: 26 entries indexed 0 to 25. The two-pair entries at indexes 13, 16, 19, 24
	 * and 25 pass empty third strings and get setType(2).
	 */
	private ArrayList<MySubTitle> getSubtitle3() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "你不用活得像任何人";
		String mD12 = "You don't need to be like anyone,";
		String mD21 = "你只要";
		String mD22 = "just,";
		String mD31 = "活得像你自己";
		String mD32 = "be yourself.";
		String mD4 = "文艺";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 3, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "尤其让人心痛的是";
		mD12 = "What make me heartbreaking is that";
		mD21 = "你那么好";
		mD22 = "you are so excellent";
		mD31 = "你却不知道";
		mD32 = "but you don't know yourself.";
		mD4 = "文艺";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 3, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "钱那么靠谱的东西都有假的";
		mD12 = "Everything is possible to be fake even the money,";
		mD21 = "何况";
		mD22 = "let alone";
		mD31 = "人说的话呢";
		mD32 = "the words from people's mouths.";
		mD4 = "文艺";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 3, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		mD11 = "我们的故事";
		mD12 = "Our story";
		mD21 = "以我打扰开始";
		mD22 = "began with my pursuing,";
		mD31 = "以我多余结束";
		mD32 = "and ended up with my loneliness.";
		mD4 = "文艺";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 3, 3, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle3);

		mD11 = "喜欢你";
		mD12 = "Loving you,";
		mD21 = "是我做过";
		mD22 = "is the best thing";
		mD31 = "最好的事";
		mD32 = "I have done.";
		mD4 = "文艺";
		MySubTitle mMySubTitle4 = new MySubTitle(catalog1, 3, 4, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle4);

		mD11 = "或许一个拥抱就能解决的事";
		mD12 = "Mabe we just needed a hug,";
		mD21 = "最后却成了";
		mD22 = "but finnaly";
		mD31 = "没有解释的形同陌路";
		mD32 = "separated without any explanation.";
		mD4 = "文艺";
		MySubTitle mMySubTitle5 = new MySubTitle(catalog1, 3, 5, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle5);

		mD11 = "你就像飞机火车一样";
		mD12 = "You are just like the plane and train.";
		mD21 = "你晚了  我得等";
		mD22 = "If you are late, I will wait,";
		mD31 = "我晚了  你就走了";
		mD32 = "but if I'm late, you will leave.";
		mD4 = "文艺";
		MySubTitle mMySubTitle6 = new MySubTitle(catalog1, 3, 6, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle6);

		mD11 = "最近有谣言说我喜欢你";
		mD12 = "Rumor has it that I love you.";
		mD21 = "在这里我要澄清一下";
		mD22 = "I want to make it clear that";
		mD31 = "这不是谣言";
		mD32 = "it is not a rumor!";
		mD4 = "文艺";
		MySubTitle mMySubTitle7 = new MySubTitle(catalog1, 3, 7, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle7);

		mD11 = "明知没结果  却依然不愿放手";
		mD12 = "I wouldn't let you go even I know it's futile.";
		mD21 = "愿余生有你";
		mD22 = "I pray you will be with me in the rest of my life,";
		mD31 = "反正最坏不过只剩回忆";
		mD32 = "and the worst is just that you become my memory.";
		mD4 = "文艺";
		MySubTitle mMySubTitle8 = new MySubTitle(catalog1, 3, 8, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle8);

		mD11 = "妈妈说  人最好不要错过两样东西";
		mD12 = "My mom says, never miss the two things,";
		mD21 = "最后一班回家的车";
		mD22 = "the last train going home";
		mD31 = "和一个深爱你的人";
		mD32 = "and the one who deeply love you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle9 = new MySubTitle(catalog1, 3, 9, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle9);

		mD11 = "孟婆  再来碗";
		mD12 = "Mengpo, I want one more.";
		mD21 = "小伙子  你已经喝了好几碗了";
		mD22 = "You have drank a couple of bowls, my boy.";
		mD31 = "可是  她还在啊";
		mD32 = "However, she is still there.";
		mD4 = "文艺";
		MySubTitle mMySubTitle10 = new MySubTitle(catalog1, 3, 10, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle10);

		mD11 = "你走了";
		mD12 = "You have left.";
		mD21 = "我应该唱分手快乐";
		// Backslash escapes put double quotes around the quoted song titles inside the English
		// line.
		mD22 = "Should I sing \"happy breakup\"";
		mD31 = "还是唱祝你幸福";
		mD32 = "or \"may you be happy\"?";
		mD4 = "文艺";
		MySubTitle mMySubTitle11 = new MySubTitle(catalog1, 3, 11, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle11);

		mD11 = "世界上最遥远的距离";
		mD12 = "The furthest distance in the world";
		mD21 = "是我就站在你的面前";
		mD22 = "is that I am in front of you";
		mD31 = "而你却不知道我爱你";
		mD32 = "but you don't know I love you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle12 = new MySubTitle(catalog1, 3, 12, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle12);

		mD11 = "不想撞南墙";
		mD12 = "I don't wanna hit against the wall.";
		mD21 = "只想撞进先生胸膛";
		mD22 = "I just wanna run into your heart.";
		mD4 = "文艺";
		MySubTitle mMySubTitle13 = new MySubTitle(catalog1, 3, 13, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle13.setType(2);
		mArrayList1.add(mMySubTitle13);

		mD11 = "如果有一天我要去流浪";
		mD12 = "If one day I want to go wandering,";
		mD21 = "不是因为我厌倦了家乡";
		mD22 = "it's not because I'm tired of home,";
		mD31 = "而是我终于得知了你的方向";
		mD32 = "and it's because I finally find the way toward you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle14 = new MySubTitle(catalog1, 3, 14, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle14);

		mD11 = "浮世三千  吾爱有三";
		mD12 = "I love three things in this world,";
		mD21 = "日  月  卿";
		mD22 = "sun, moon, and you,";
		mD31 = "日为朝  月为暮  卿为朝朝暮暮";
		mD32 = "sun for morning, moon for night, and you forever.";
		mD4 = "文艺";
		MySubTitle mMySubTitle15 = new MySubTitle(catalog1, 3, 15, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle15);

		mD11 = "对于世界而言  你只是一个人";
		mD12 = "To the world you may be one person,";
		mD21 = "对于我而言  你是整个世界";
		mD22 = "but to me you are the whole world.";
		mD4 = "文艺";
		MySubTitle mMySubTitle16 = new MySubTitle(catalog1, 3, 16, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle16.setType(2);
		mArrayList1.add(mMySubTitle16);

		mD11 = "爱一个人是劫";
		mD12 = "It's a disaster to fall in love.";
		mD21 = "有人劫后余生";
		mD22 = "Someone survived,";
		mD31 = "有人在劫难逃";
		mD32 = "and someone died.";
		mD4 = "文艺";
		MySubTitle mMySubTitle17 = new MySubTitle(catalog1, 3, 17, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle17);

		mD11 = "故事的最后";
		mD12 = "In the end of our story,";
		mD21 = "我们还是挥挥手";
		mD22 = "we still waved hands";
		mD31 = "说了再见";
		mD32 = "and said goodbye.";
		mD4 = "文艺";
		MySubTitle mMySubTitle18 = new MySubTitle(catalog1, 3, 18, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle18);

		mD11 = "这个季节很干净";
		mD12 = "This season is clear,";
		mD21 = "没有故事  没有你";
		mD22 = "without story and without you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle19 = new MySubTitle(catalog1, 3, 19, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle19.setType(2);
		mArrayList1.add(mMySubTitle19);

		mD11 = "你想要江湖  我便给你一座";
		mD12 = "If you want a piece land, I will give you.";
		mD21 = "你想要天下  我就给你一个";
		mD22 = "If you want a world, I will still give you.";
		mD31 = "而我呢  我只想要你  你给不给啊";
		mD32 = "For me? I only want you. Would you give me?";
		mD4 = "文艺";
		MySubTitle mMySubTitle20 = new MySubTitle(catalog1, 3, 20, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle20);

		mD11 = "星星和你很配";
		mD12 = "You are like the stars,";
		mD21 = "大概因为";
		mD22 = "because";
		mD31 = "都遥不可及吧";
		mD32 = "they are unreachable just like you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle21 = new MySubTitle(catalog1, 3, 21, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle21);

		mD11 = "想你的时候";
		mD12 = "When I miss you,";
		mD21 = "我是一颗山楂";
		mD22 = "I'm just like the haw";
		mD31 = "脸红又心酸";
		mD32 = "which is red in face and sour in heart.";
		mD4 = "文艺";
		MySubTitle mMySubTitle22 = new MySubTitle(catalog1, 3, 22, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle22);

		mD11 = "天堂人满  地狱打烊";
		mD12 = "The heaven has been full and the hell has shut,";
		mD21 = "所以我留在人间";
		mD22 = "so I have to stay on earth";
		mD31 = "当祸害啊";
		mD32 = "and be an evil.";
		mD4 = "文艺";
		MySubTitle mMySubTitle23 = new MySubTitle(catalog1, 3, 23, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle23);

		mD11 = "喝醉了全世界都是我的";
		mD12 = "When I got drunk I felt that the whole world belonged to me,";
		mD21 = "唯独你不是";
		mD22 = "but you.";
		mD4 = "文艺";
		MySubTitle mMySubTitle24 = new MySubTitle(catalog1, 3, 24, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle24.setType(2);
		mArrayList1.add(mMySubTitle24);

		mD11 = "我还记得";
		mD12 = "I still remember that";
		mD21 = "我曾向别人炫耀过你";
		mD22 = "I once showed off you to others.";
		mD4 = "文艺";
		MySubTitle mMySubTitle25 = new MySubTitle(catalog1, 3, 25, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle25.setType(2);
		mArrayList1.add(mMySubTitle25);

		// Returns the 26 entries in index order. The last two are both two-pair entries.
		return mArrayList1;
	}

	/**
	 * Builds group 4: eight entries indexed 0 to 7, of which 2, 5, 6 and 7 use two pairs and
	 * setType(2). catalog1 also equals 4, but the second constructor argument here is the literal
	 * 4 and not catalog1, so changing catalog1 would not change this group's number.
	 */
	private ArrayList<MySubTitle> getSubtitle4() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "班主任说";
		String mD12 = "My class advisor said,";
		String mD21 = "你们再看看书";
		String mD22 = "you continue reviewing,";
		String mD31 = "我再看看你们";
		String mD32 = "and let me look at you in our final time.";
		String mD4 = "毕业季";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 4, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "以前";
		mD12 = "I will never see";
		mD21 = "在操场一眼就能看到的人";
		mD22 = "the one who was so closed to me";
		mD31 = "再也看不到了";
		mD32 = "on the playground once.";
		mD4 = "毕业季";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 4, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "毕业了";
		mD12 = "I graduated.";
		mD21 = "再也不会有人借我橡皮不还了";
		mD22 = "Nobody will borrow my eraser and forget to return any more.";
		mD4 = "毕业季";
		// This entry ends on its second pair: empty strings fill the third, and setType(2) marks
		// it before it is added.
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 4, 2, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle2.setType(2);
		mArrayList1.add(mMySubTitle2);

		mD11 = "写一封信";
		mD12 = "Please write a letter";
		mD21 = "寄给流年";
		mD22 = "to the fleeting time";
		mD31 = "在那个夏天";
		mD32 = "in that summer.";
		mD4 = "毕业季";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 4, 3, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle3);

		mD11 = "毕业那天";
		mD12 = "On the day of graduation,";
		mD21 = "忽然觉得";
		mD22 = "I suddenly found that";
		mD31 = "班主任没有那么讨厌了";
		mD32 = "my class advisor was not so bothersome like before.";
		mD4 = "毕业季";
		MySubTitle mMySubTitle4 = new MySubTitle(catalog1, 4, 4, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle4);

		mD11 = "你总说毕业遥遥无期";
		mD12 = "You always said we were far from graduation,";
		mD21 = "转眼就各奔东西";
		mD22 = "but suddenly we drifted apart.";
		// The label puts an extra part before the group's usual label, separated by two spaces, so
		// labels within one group are not always identical.
		mD4 = "同桌的你  毕业季";
		MySubTitle mMySubTitle5 = new MySubTitle(catalog1, 4, 5, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle5.setType(2);
		mArrayList1.add(mMySubTitle5);

		mD11 = "千百万个不同的夏天";
		mD12 = "In millions of different summers,";
		mD21 = "相同的只是告别";
		mD22 = "we did the same thing that was to say farewell.";
		mD4 = "毕业季";
		MySubTitle mMySubTitle6 = new MySubTitle(catalog1, 4, 6, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle6.setType(2);
		mArrayList1.add(mMySubTitle6);

		mD11 = "相离莫相忘";
		mD12 = "Let's cherish our memory";
		mD21 = "且行且珍惜";
		mD22 = "even if we are apart.";
		mD4 = "毕业季";
		MySubTitle mMySubTitle7 = new MySubTitle(catalog1, 4, 7, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle7.setType(2);
		mArrayList1.add(mMySubTitle7);

		// After index 4, every remaining entry in this group is a two-pair entry, so the list ends
		// with four flagged entries out of eight.
		return mArrayList1;
	}

	/**
	 * Builds group 5: three entries indexed 0 to 2, each with all three pairs and the same label,
	 * so none call setType.
	 */
	private ArrayList<MySubTitle> getSubtitle5() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "在这个薄情年代";
		String mD12 = "In these snobbish days,";
		String mD21 = "要想别人对你念念不忘";
		String mD22 = "what makes you unforgettable";
		String mD31 = "最好的办法就是欠钱不还";
		String mD32 = "is always the money you owed others.";
		String mD4 = "郭德纲";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 5, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "遇到你之前";
		mD12 = "Before I met you,";
		mD21 = "我的世界是黑白的";
		mD22 = "the world is monochrome,";
		mD31 = "遇见你之后  全黑了";
		mD32 = "which became black after I met you.";
		mD4 = "郭德纲";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 5, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "要饭的没有要早饭的";
		mD12 = "No beggar begs for breakfast.";
		mD21 = "为什么呢";
		mD22 = "Do you know why?";
		mD31 = "他能早起就不至于要饭";
		mD32 = "The one who gets up early will not beg.";
		mD4 = "郭德纲";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 5, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		// Returns three entries. Any call with catalog 5 gets exactly these, in this order.
		return mArrayList1;
	}

	/**
	 * Builds group 6: four entries indexed 0 to 3, each with three pairs. Unlike the earlier
	 * groups, the label differs from one entry to the next, so mD4 must be set for each entry and
	 * cannot be assumed constant across the group.
	 */
	private ArrayList<MySubTitle> getSubtitle6() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "曾经";
		String mD12 = "Once,";
		String mD21 = "我一支笔  一晚上";
		String mD22 = "with one pencil, and one night,";
		String mD31 = "创造一寒假的奇迹";
		String mD32 = "I made a miracle of the whole winter vacation.";
		String mD4 = "寒假";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 6, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "还有三百多天就要过年了";
		mD12 = "It's about three hundred days to the Spring Festival.";
		mD21 = "回想上一次过年";
		mD22 = "When I recalled the last one,";
		mD31 = "仿佛就在昨天一样";
		mD32 = "it seemed just like yesterday.";
		mD4 = "春节";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 6, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "在繁星抛弃银河的夜里";
		mD12 = "In the night when the stars abandom the galaxy,";
		mD21 = "我会告别";
		mD22 = "I will say boodbye";
		mD31 = "告别我自己";
		mD32 = "to myself.";
		mD4 = "跨年夜";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 6, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		mD11 = "儿童节你向我要礼物我可以给你";
		mD12 = "You asked me for presents on Children's Day.";
		mD21 = "但是过几天父亲节你要是不送";
		mD22 = "You know Father's Day is coming,";
		mD31 = "可就别怪爸爸翻脸了";
		mD32 = "and I'll be angry if I don't receive a gift.";
		mD4 = "六一儿童节";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 6, 3, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle3);

		// Returns the four entries in index order.
		return mArrayList1;
	}

	/**
	 * Builds group 7: three entries indexed 0 to 2, each with three pairs and its own label, so no
	 * entry calls setType.
	 */
	private ArrayList<MySubTitle> getSubtitle7() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "你是我的优乐美啊";
		String mD12 = "You are my u-loveit.";
		String mD21 = "原来我是奶茶啊";
		String mD22 = "Do you think I'm just like the instant milk tea?";
		String mD31 = "这样我喝完就可以把你扔掉了";
		String mD32 = "So that I could throw you away after drinking.";
		String mD4 = "优乐美奶茶";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 7, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "小葵花妈妈课堂开课啦";
		mD12 = "Let's begin the \"Little Sunflower\" mothers' courses.";
		mD21 = "孩子咳嗽老不好";
		mD22 = "If you ask me why your kids always got a cough,";
		mD31 = "多半是装的  打一顿就好了";
		mD32 = "I guess maybe they faked it and just needed a spanking.";
		mD4 = "葵花牌小儿肺热咳喘口服液";
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 7, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "总有一天";
		mD12 = "One day,";
		mD21 = "你会放下稍许不舍和遗憾";
		mD22 = "you will just let the reluctance and regret go,";
		mD31 = "带上爱开始新生活";
		mD32 = "and start your new life with love.";
		// Labels are not limited to Chinese text; this one is plain Latin text with no two-space
		// separator.
		mD4 = "Daniel Wellington";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 7, 2, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle2);

		return mArrayList1;
	}

	/**
	 * Builds group 8: three entries. Indexes 0 and 2 are two-pair entries with setType(2), and
	 * index 1 uses all three pairs.
	 */
	private ArrayList<MySubTitle> getSubtitle8() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "打工是不可能打工的";
		String mD12 = "Work? No work!";
		String mD21 = "这辈子不可能打工的";
		String mD22 = "I will never work for others in my lifetime.";
		String mD4 = "网红电瓶车小偷";
		// The first entry has no third pair, so this builder starts without mD31 and mD32 and
		// passes empty literals directly.
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 8, 0, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle.setType(2);
		mArrayList1.add(mMySubTitle);

		mD11 = "一个月挣一两百万的人是相当高兴";
		mD12 = "The one who made several millions per month was happy.";
		mD21 = "但是一个月挣一二十亿的人";
		mD22 = "However, the one who made several billions per month";
		// mD31 and mD32 are declared here, where they are first used, instead of at the top of the
		// method. An entry moved above this point must not refer to them, or the builder will not
		// compile.
		String mD31 = "其实是很难受的";
		String mD32 = "always felt unhappy.";
		mD4 = "马云";
		// The only entry in this group that passes a full third pair, and so the only one here
		// without setType(2).
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 8, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "我不是为了输赢";
		mD12 = "I don't care about winning or losing.";
		mD21 = "我就是认真";
		mD22 = "I'm just diligent.";
		mD4 = "罗永浩";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 8, 2, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle2.setType(2);
		mArrayList1.add(mMySubTitle2);

		return mArrayList1;
	}

	/**
	 * Builds group 9, the last one catalogNum allows: four entries indexed 0 to 3. Indexes 0 and 1
	 * use three pairs; 2 and 3 are two-pair entries with setType(2).
	 */
	private ArrayList<MySubTitle> getSubtitle9() {
		ArrayList<MySubTitle> mArrayList1 = new ArrayList<MySubTitle>();
		String mD11 = "有工夫绝望的话";
		String mD12 = "Rather than being despairing,";
		String mD21 = "还不如吃点好吃的去睡觉呢";
		String mD22 = "I'd prefer to have something tasty and go to bed.";
		String mD31 = "走吧  去吃肉";
		String mD32 = "Let's go for meat!";
		// This label puts a Chinese part and a Latin part in one string, separated by two spaces.
		String mD4 = "电视剧  Unnatural";
		MySubTitle mMySubTitle = new MySubTitle(catalog1, 9, 0, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle);

		mD11 = "你有没有一个感觉";
		mD12 = "Do you have a feeling";
		mD21 = "我们的十七岁";
		mD22 = "that our 17-year-old";
		mD31 = "好像不过才是去年的事";
		mD32 = "is just last year.";
		mD4 = "电视剧  我可能不会爱你";
		// Three-pair entry, so it is added directly without a setType call.
		MySubTitle mMySubTitle1 = new MySubTitle(catalog1, 9, 1, mD11, mD12, mD21, mD22, mD31, mD32, mD4);
		mArrayList1.add(mMySubTitle1);

		mD11 = "江湖不是打打杀杀";
		mD12 = "Brotherhood never means fighting nor blood,";
		mD21 = "那江湖是人情世故";
		mD22 = "but sophistication.";
		mD4 = "电视剧  少帅";
		MySubTitle mMySubTitle2 = new MySubTitle(catalog1, 9, 2, mD11, mD12, mD21, mD22, "", "", mD4);
		// First of the two trailing two-pair entries in this group. Each is flagged on its own
		// before the add.
		mMySubTitle2.setType(2);
		mArrayList1.add(mMySubTitle2);

		mD11 = "将生活带给你柠檬般的酸楚";
		mD12 = "Take the sourest lemon that life has to offer";
		mD21 = "酿成犹如柠檬汽水般的甘甜";
		mD22 = "and turn it into something resembling lemonade.";
		mD4 = "美剧  我们这一天";
		MySubTitle mMySubTitle3 = new MySubTitle(catalog1, 9, 3, mD11, mD12, mD21, mD22, "", "", mD4);
		mMySubTitle3.setType(2);
		mArrayList1.add(mMySubTitle3);

		return mArrayList1;
	}
}
