/*
 * Builds lists of lyric entries, each with paired Chinese and English lines, grouped into fourteen
 * numbered sets. A caller passes a set number from 1 to catalogNum to getSubtitle, and a switch
 * hands the call to one private builder per set. Each builder fills a new ArrayList with
 * MySubTitle objects, each made from three Chinese/English line pairs plus a label string, and
 * returns it. No state changes between calls, so calls may come in any order and each returns new
 * objects. Numbers outside 1 to 14 give null, not an empty list.
 */
package com.pelnoren.subtitle;

import java.util.ArrayList;

public class Film3Subtitle2 {
	/**
	 * Passed unchanged as the first constructor argument of every entry in all fourteen sets. So
	 * every entry this class builds carries the value 2 in that position, whichever set number was
	 * asked for. The set number itself goes in the second argument. Because it is an instance
	 * field, the builders that read it are instance methods, and getSubtitle needs an object of
	 * this class.
	 */
	private final int catalog1=2;
	/**
	 * Number of set numbers getSubtitle accepts. The switch handles exactly 1 through 14, so a
	 * loop from 1 to catalogNum inclusive gets a non-null list on every pass. Adding a set needs
	 * three changes together: a builder, a case and a higher value here. Otherwise callers bounded
	 * by this constant either skip the new set or receive null for a number it covers. Being
	 * public and static, it can be read without creating an object.
	 */
	public final static int catalogNum=14;
	
	/**
	 * Nothing to set up. catalog1 gets its value at its declaration, and no list exists until
	 * getSubtitle builds one, so an instance holds no lyric data between calls.
	 */
	public Film3Subtitle2(){
		
	}
	//通过序号获得字幕对象数组
	public ArrayList<MySubTitle> getSubtitle(int catalog){
		// Starts as null so that a number with no matching case reaches the return unchanged.
		// There is no empty-list fallback.
		ArrayList<MySubTitle> array=null;
		// Case n calls getSubtitlen for n from 1 to 14, one case per builder. Every case ends in
		// break, so exactly one builder runs per call and none falls through into the next.
		switch(catalog){
		case 1:
			array=getSubtitle1();
			break;
		case 2:
			array=getSubtitle2();
			break;
		case 3:
			array=getSubtitle3();
			break;
		case 4:
			array=getSubtitle4();
			break;
		case 5:
			array=getSubtitle5();
			break;
		case 6:
			array=getSubtitle6();
			break;
		case 7:
			array=getSubtitle7();
			break;
		case 8:
			array=getSubtitle8();
			break;
		case 9:
			array=getSubtitle9();
			break;
		case 10:
			array=getSubtitle10();
			break;
		case 11:
			array=getSubtitle11();
			break;
		case 12:
			array=getSubtitle12();
			break;
		case 13:
			array=getSubtitle13();
			break;
		case 14:
			array=getSubtitle14();
			break;
		// Any other value, including 0, negatives and anything above 14, leaves array null.
		default:
			break;
		}
		// Hands back the builder's list directly, without copying, since nothing else keeps a
		// reference to it.
		return array;
		
	}
	
	/**
	 * Largest set: 32 entries with indexes 0 to 31, each passing 1 as its set number. Entries 21,
	 * 22, 24, 25, 26 and 28 to 31 have an empty third pair and call setType(2). All others have
	 * three pairs and no setType call, including 23 and 27, which sit among the two-line ones.
	 * Entries 12 and 13 share one label, as do 17 and 18, so labels are not unique keys within a
	 * set.
	 */
	private ArrayList<MySubTitle> getSubtitle1() {
		// New list per call. Entries are appended in the same order as their index argument, so
		// list position i holds the entry built with index i. Code that looks entries up by
		// position relies on that order.
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		// The two three-slot arrays are reused as scratch space for every entry. The reuse does
		// not disturb earlier entries, because the constructor is passed the String elements, not
		// the arrays. Putting a new String into a slot for the next entry therefore cannot change
		// an entry already added.
		String[] chinese=new String[3];
		String[] english=new String[3];
		// Reassigned before every constructor call, so this starting value never reaches an entry.
		String singer="";
		// Points to a new object for each entry. The previous object stays reachable only through
		// the list.
		MySubTitle subTitle;
		
		chinese[0]="天之涯  地之角  知交半零落";
		english[0]="In the remote places, my friends have gone their separate ways.";
		chinese[1]="一壶浊酒尽余欢";
		english[1]="If only we had a bottle of liquor to celebrate the rare reunion,";
		chinese[2]="今宵别梦寒";
		english[2]="then it wouldn't be so cold tonight.";
		singer="送别  李叔同";
		// Argument order is catalog1, set number, index within the set, then the three pairs with
		// each Chinese line before its English line, then the label. The index is numbered by
		// hand. Inserting an entry in the middle means renumbering every later entry, or positions
		// and indexes stop matching.
		subTitle=new MySubTitle(catalog1,1,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="夜上海  夜上海";
		english[0]="The night of Shanghai! The night of Shanghai!";
		chinese[1]="你是个不夜城";
		english[1]="You are such a sleepless city!";
		chinese[2]="华灯起  车声响  歌舞升平";
		english[2]="The colorful lights! The sound of cars! singing and dancing!";
		// This label has two parts separated by a double space, the form most labels in this class
		// use.
		singer="夜上海  周璇";
		subTitle=new MySubTitle(catalog1,1,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="外貌早改变";
		english[0]="The scene changes,";
		chinese[1]="处境都变";
		english[1]="the situation does too,";
		chinese[2]="情怀未变";
		english[2]="the mood is here to stay.";
		singer="似水流年  梅艳芳";
		subTitle=new MySubTitle(catalog1,1,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="太阳对我眨眼睛";
		english[0]="The sun blinks on me.";
		chinese[1]="鸟儿唱歌给我听";
		english[1]="Birds sing songs for me.";
		chinese[2]="我是一个努力干活儿还不粘人的小妖精";
		english[2]="I'm a demon who is hard-working but not so attaching.";
		singer="大王叫我来巡山  贾乃亮 甜馨";
		subTitle=new MySubTitle(catalog1,1,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你不知道";
		english[0]="you never knew";
		chinese[1]="他们为何离去";
		english[1]="why they would leave.";
		chinese[2]="就像你不知道这竟是结局";
		english[2]="It's like that you never knew this is the ending.";
		singer="后会无期  邓紫棋";
		subTitle=new MySubTitle(catalog1,1,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我曾经失落失望";
		english[0]="I was once morose and disappointed,";
		chinese[1]="失掉所有方向";
		english[1]="and almost lost my way,";
		chinese[2]="直到看见平凡才是唯一的答案";
		english[2]="until I realized that ordinariness is the unique answer.";
		singer="平凡之路  朴树";
		subTitle=new MySubTitle(catalog1,1,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);

		chinese[0]="越长大越孤单";
		english[0]="The more grown-up, the lonelier.";
		chinese[1]="越长大越不安";
		english[1]="The more grown-up, the gloomier.";
		chinese[2]="也不得不看梦想的翅膀被折断";
		english[2]="Then I have to see the wings of dreams been broken.";
		singer="越长大越孤单  牛奶咖啡";
		subTitle=new MySubTitle(catalog1,1,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="爱上一匹野马";
		english[0]="I give my heart to a wild horse.";
		chinese[1]="可我的家里没有草原";
		english[1]="However, there is no grassland in my home";
		chinese[2]="这让我感到绝望";
		english[2]="which drives me to despair.";
		singer="董小姐  宋冬野";
		subTitle=new MySubTitle(catalog1,1,7,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我也不会难过  你不要小看我";
		english[0]="I won't be sad, and don't look down upon me.";
		chinese[1]="有什么熬不过";
		english[1]="There is nothing which can't been overcome.";
		chinese[2]="大不了唱首歌  虽然是悲伤的歌";
		english[2]="At the worst, I will sing a song, even a sad song.";
		singer="我很快乐  刘惜君";
		subTitle=new MySubTitle(catalog1,1,8,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="看那满天飘零的花朵";
		english[0]="Look at those flowers in the sky,";
		chinese[1]="在最美丽的时刻凋谢";
		english[1]="withering in their most beautiful moment.";
		chinese[2]="有谁会记得这世界它曾经来过";
		english[2]="Who will remember they ever exited in this world?";
		singer="老男孩  筷子兄弟";
		subTitle=new MySubTitle(catalog1,1,9,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="笔下画不完的圆";
		english[0]="The circles drawn by my pen,";
		chinese[1]="心间填不满的缘";
		english[1]="and the concerns in my heart,";
		chinese[2]="是你";
		english[2]="is you!";
		singer="默  那英";
		subTitle=new MySubTitle(catalog1,1,10,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="有一种落差是";
		english[0]="There was a kind of gap,";
		chinese[1]="你配不上自己的野心";
		english[1]="that you were not good enough for the ambitions";
		chinese[2]="也辜负了所受的苦难";
		english[2]="and got nothing after suffering.";
		singer="手放开  邓超";
		subTitle=new MySubTitle(catalog1,1,11,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="当某天  那些梦溺死在人海里";
		english[0]="If one day the dream vanishes into thin air,";
		chinese[1]="别难过  让他去";
		english[1]="don't be sad, but let it go.";
		chinese[2]="这首歌  就当是葬礼";
		english[2]="This song could be its funeral.";
		// Same label as entry 13 below: two consecutive entries quote different lines of one song
		// under one label.
		singer="在人间  王建房";
		subTitle=new MySubTitle(catalog1,1,12,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="在人间  有谁活着不像是一场炼狱";
		english[0]="If you feel like living in hell, you are not alone.";
		chinese[1]="我不哭";
		english[1]="I will never cry,";
		chinese[2]="我已经没有尊严能放弃";
		english[2]="because I have no dignity to give up.";
		singer="在人间  王建房";
		subTitle=new MySubTitle(catalog1,1,13,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="有的爱像大雨滂沱";
		english[0]="Some love is like heavy rain,";
		chinese[1]="却依然";
		english[1]="but we still believe";
		chinese[2]="相信彩虹";
		english[2]="there will be a rainbow finally.";
		singer="追光者  岑宁儿";
		subTitle=new MySubTitle(catalog1,1,14,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="分手应该体面";
		english[0]="Please be decent to break up";
		chinese[1]="谁都不要说抱歉";
		english[1]="and don't say sorry to each other.";
		chinese[2]="何来亏欠  我敢给就敢心碎";
	    english[2]="It's ok and I never fear to be heart-broken.";
		singer="体面  于文文";
		subTitle=new MySubTitle(catalog1,1,15,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你只是一个过客  从我的世界路过";
		english[0]="You're just a guest who passes by my world.";
		chinese[1]="我不敢太多不舍  怕你看出我难过";
		english[1]="I won't retain you nor let you know my sadness.";
		chinese[2]="也许我想的太多  却不能给你什么";
		english[2]="Maybe I think too much but can give you nothing.";
		singer="过客  阿涵";
		subTitle=new MySubTitle(catalog1,1,16,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="怎么会爱上了他";
		english[0]="What makes me fall in love";
		chinese[1]="并决定跟他回家";
		english[1]="and decide to go home with him?";
		chinese[2]="放弃了我的所有  我的一切  无所谓";
		english[2]="I even don't care about losing everything.";
		// Label with a single part and no double-space separator, unlike most labels in this set.
		// The next entry repeats it exactly.
		singer="纸短情长";
		subTitle=new MySubTitle(catalog1,1,17,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="纸短情长啊";
		english[0]="The paper is too short to describe my love";
		chinese[1]="诉不完当时年少";
		english[1]="and my precious youth.";
		chinese[2]="我的故事都是关于你呀";
		english[2]="You know my story is all about you.";
		singer="纸短情长";
		subTitle=new MySubTitle(catalog1,1,18,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你知道";
		english[0]="You know what I feel about you";
		chinese[1]="我对你不仅仅是喜欢";
		english[1]="is more than just liking,";
		chinese[2]="你眼中却没有我想要的答案";
		english[2]="but you never give me the answer in your eyes.";
		singer="不仅仅是喜欢";
		subTitle=new MySubTitle(catalog1,1,19,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="哼  都怪你  也不哄哄人家";
		english[0]="Hum! It's your fault and you should coax me.";
		chinese[1]="人家超想哭的";
		english[1]="I really want to cry now.";
		chinese[2]="捶你胸口 大坏蛋";
		english[2]="Let me punch your breast. You bad guy!";
		// Another single-part label, so code that splits labels on the double space must handle a
		// missing second part.
		singer="小荃拳玩年史";
		subTitle=new MySubTitle(catalog1,1,20,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="如果天黑之前来得及";
		english[0]="If there's still time before night,";
		chinese[1]="我要忘了你的眼睛";
		english[1]="I'd forget your eyes.";
		// The third pair is set to empty strings because this entry has only two lines. The slots
		// must still be assigned, because the arrays are shared: left alone, they would pass the
		// previous entry's third lines again.
		chinese[2]="";
		english[2]="";
		singer="南山南";
		subTitle=new MySubTitle(catalog1,1,21,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		// Called only on entries whose third pair is empty, here and in every other builder, and
		// never on three-line entries. Any new two-line entry needs the same call. It works before
		// or after the add, since the list holds a reference to this same object.
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="我在人民广场吃着炸鸡";
		english[0]="I'm eating fried chicken in People's Square,";
		chinese[1]="而此时此刻你在哪里";
		english[1]="and I wanna know where you are now.";
		chinese[2]="";
		english[2]="";
		singer="我在人民广场吃炸鸡";
		subTitle=new MySubTitle(catalog1,1,22,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		// Entry 23 sits between two-line entries but fills all three pairs, so it is built without
		// setType. Its third slots overwrite the empty strings left by entry 22.
		chinese[0]="轻轻贴近你的耳朵";
		english[0]="Let me close your ears lightly.";
		chinese[1]="莎朗嘿呦";
		english[1]="I love you.";
		chinese[2]="情话永远不嫌太多";
		english[2]="The words of love will never be too much.";
		singer="123我爱你";
		subTitle=new MySubTitle(catalog1,1,23,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="多想再见你";
		english[0]="I want to see you so much,";
		chinese[1]="哪怕匆匆一眼就别离";
		english[1]="even if leaving after a glance in a hurry.";
		chinese[2]="";
		english[2]="";
		singer="云烟成雨  房东的猫";
		subTitle=new MySubTitle(catalog1,1,24,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="你还怕大雨吗";
		english[0]="Are you still afraid of the heavy rain";
		chinese[1]="是不是还留短头发";
		english[1]="and still with short hair?";
		chinese[2]="";
		english[2]="";
		singer="你还怕大雨吗";
		subTitle=new MySubTitle(catalog1,1,25,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="若你早于他人两心同";
		english[0]="If you fell in love with other earlier,";
		chinese[1]="何苦惹我错付了情衷";
		english[1]="I wouldn't be heart-broken so much.";
		chinese[2]="";
		english[2]="";
		singer="我的一个道姑朋友";
		subTitle=new MySubTitle(catalog1,1,26,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		// Entry 27 is also a full three-line entry among two-line neighbours, so it too skips
		// setType.
		chinese[0]="可能我撞了南墙才会回头吧";
		english[0]="Maybe I won't turn around until I hit a wall,";
		chinese[1]="可能我见了黄河才会死心吧";
		english[1]="and I won't give up until I see the Yellow River.";
		chinese[2]="可能我还没遇见那个他吧";
		english[2]="Maybe it's because I haven't meet my Mr. Right.";
		singer="可能否";
		subTitle=new MySubTitle(catalog1,1,27,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="过了很久终于我愿抬头看";
		english[0]="It took me a long time to looked up,";
		chinese[1]="你就在对岸走得好慢";
		english[1]="and you were walking slowly on the other side.";
		// The third pair is emptied again, because entry 27 just filled those slots.
		chinese[2]="";
		english[2]="";
		singer="走马";
		subTitle=new MySubTitle(catalog1,1,28,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="往事匆匆  你总会被感动";
		english[0]="You were always moved at the time that flitted away.";
		chinese[1]="往后的余生  我只要你";
		english[1]="I only want you for the rest of my life.";
		chinese[2]="";
		english[2]="";
		singer="往后余生";
		subTitle=new MySubTitle(catalog1,1,29,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="在人来人往的街头想起他";
		english[0]="I suddenly missed him on the bustling street.";
		chinese[1]="他现在好吗";
		english[1]="Is he all right now?";
		chinese[2]="";
		english[2]="";
		singer="你一定要幸福";
		subTitle=new MySubTitle(catalog1,1,30,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="我走在没有你的夜里";
		english[0]="In the night without you, I walked down the street,";
		chinese[1]="好大的北京";
		english[1]="in such a huge city of Beijing.";
		chinese[2]="";
		english[2]="";
		singer="一个人的北京  海鸣威";
		subTitle=new MySubTitle(catalog1,1,31,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		// Returns all 32 entries in index order.
		return array;
	}
	
	/**
	 * Set 2: 10 entries with indexes 0 to 9. Each passes 2 both as catalog1 and as the set number,
	 * so those two arguments happen to match only in this set. Entries 0 to 7 have three pairs.
	 * Entries 8 and 9 have two pairs and call setType(2). Entries 1 and 2 share a label, as do 7
	 * and 8, so one label can cover both a three-line and a two-line entry.
	 */
	private ArrayList<MySubTitle> getSubtitle2(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="他不爱我";
		english[0]="He never love me.";
		chinese[1]="尽管如此";
		english[1]="Nevertheless,";
		chinese[2]="他还是赢走了我的心";
		english[2]="he still took my heart away.";
		singer="他不爱我  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="爱情究竟是精神鸦片";
		english[0]="Is love just like the opiate,";
		chinese[1]="还是";
		english[1]="or";
		chinese[2]="世纪末的无聊消遣";
		english[2]="the entertainment at the end of the century?";
		singer="阴天  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="和他的照片就摆在手边";
		english[0]="The photo of us is just on hand.";
		chinese[1]="傻傻两个人";
		english[1]="Look, how sweet";
		chinese[2]="笑得多甜";
		english[2]="the smiles are!";
		singer="阴天  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="慢慢喜欢你";
		english[0]="Let me like you slowly,";
		chinese[1]="慢慢的回忆";
		english[1]="recall you slowly,";
		chinese[2]="慢慢的陪你";
		english[2]="and accompany you slowly.";
		singer="慢慢喜欢你  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你还记得吗  记忆的炎夏";
		english[0]="Do you still remember that summer?";
		chinese[1]="散落在风中的已蒸发";
		english[1]="What scattered in the wind had been disappeared,";
		chinese[2]="喧哗的都已沙哑";
		english[2]="and what was noisy had been silent now.";
		singer="爱  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="当你觉得外面的世界很无奈";
		english[0]="If you feel tired outside,";
		chinese[1]="我还在这里";
		english[1]="I'm still here";
		chinese[2]="耐心的等着你";
		english[2]="waiting for you.";
		singer="外面的世界  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="当我老了";
		english[0]="When I am old,";
		chinese[1]="我真希望";
		english[1]="I sincerely wish";
		chinese[2]="这首歌是唱给你的";
		english[2]="this song is for you.";
		singer="当你老了  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="谁能够将";
		english[0]="Who can turn off";
		chinese[1]="天上月亮电源关掉";
		english[1]="the power switch of the moon?";
		chinese[2]="它把你我沉默照得太明了";
		english[2]="It makes our silence so apparent.";
		singer="电台情歌  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,7,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我们一直忘了要搭一座桥";
		english[0]="We forgot to build a bridge";
		chinese[1]="到对方心里瞧一瞧";
		english[1]="toward the other's heart.";
		// Clearing the third pair is needed here, because the scratch arrays still hold entry 7's
		// third lines.
		chinese[2]="";
		english[2]="";
		singer="电台情歌  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,8,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		chinese[0]="嘿  我真的好想你";
		english[0]="Hey, I really miss you.";
		chinese[1]="现在窗外面  又开始下着雨";
		english[1]="Outside the window, it start to rain again.";
		chinese[2]="";
		english[2]="";
		singer="如果没有你  莫文蔚";
		subTitle=new MySubTitle(catalog1,2,9,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		// Returns the 10 entries in index order.
		return array;
	}
	/**
	 * Set 3: 10 entries with indexes 0 to 9, all with three line pairs and no setType calls.
	 * Entries 2 and 3 share a label, as do 6 and 7. Each entry fills all six slots, so no stale
	 * text from a previous entry can carry over.
	 */
	private ArrayList<MySubTitle> getSubtitle3() {
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="愿意用一支黑色的铅笔";
		english[0]="I would use a black pencil";
		chinese[1]="画一出沉默舞台剧";
		english[1]="to draw a scene of silent stage play.";
		chinese[2]="灯光再亮  也抱住你";
		english[2]="No matter how bright the light is, I wanna embrace you.";
		singer="不要说话  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="爱情不停站";
		english[0]="The train of love will never stop";
		chinese[1]="想开往地老天荒";
		english[1]="which is bound for the end of the world";
		chinese[2]="需要多勇敢";
		english[2]="and needs so much courage.";
		singer="爱情转移  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="那个背包  载满纪念品和患难";
		english[0]="That knapsack is full of souvenirs and suffering,";
		chinese[1]="还有摩擦留下的图案";
		english[1]="with patterns by rubbing,";
		chinese[2]="千金不换  它已熟悉我的汗";
		english[2]="which will never be exchanged as it has known my sweat.";
		singer="你的背包  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你的背包";
		english[0]="Your knapsack";
		chinese[1]="让我走得好缓慢";
		english[1]="makes me walk so slowly,";
		chinese[2]="终有一天陪着我腐烂";
		english[2]="and will stay with me until it decays.";
		singer="你的背包  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你会不会忽然的出现";
		english[0]="Will you appear suddenly";
		chinese[1]="在街角的咖啡店";
		english[1]="in the cafe on the street corner?";
		chinese[2]="我会带着笑脸 挥手寒暄";
		english[2]="If it happens I will wave to greet you with a smile.";
		singer="好久不见  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="得不到的永远在骚动";
		english[0]="What can't be got is always crazy,";
		chinese[1]="被偏爱的都有恃无恐";
		english[1]="and the one who is favoured will always be arrogant.";
		chinese[2]="玫瑰的红  容易受伤的梦";
		english[2]="The red roses are like the vulnerable dreams.";
		singer="红玫瑰  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="怀抱既然不能逗留";
		english[0]="Since the embrace wasn't lasting,";
		chinese[1]="何不在离开的时候";
		english[1]="why not";
		chinese[2]="一边享受一边泪流";
		english[2]="enjoy it with tears when you are leaving?";
		singer="十年  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="十年之后  我们是朋友  还可以问候";
		english[0]="10 years later we will still be friends and greet each other,";
		chinese[1]="只是那种温柔";
		english[1]="but there's no reason for a hug";
		chinese[2]="再也找不到拥抱的理由";
		english[2]="with that kind of tenderness.";
		singer="十年  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,7,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);

		chinese[0]="我要稳稳的幸福";
		english[0]="I long for my steady felicity";
		chinese[1]="能用双手去碰触";
		english[1]="which can be touched by my hands.";
		chinese[2]="每次伸手入怀中  有你的温度";
		english[2]="Every time I embrace it, I can feel your temperature.";
		singer="稳稳的幸福  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,8,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="约定好的事";
		english[0]="What you promised me";
		chinese[1]="不可以反悔";
		english[1]="is in my heart all the time. ";
		chinese[2]="我等你好久了";
		english[2]="I have waited for you for so long.";
		singer="让我留在你身边  陈奕迅";
		subTitle=new MySubTitle(catalog1,3,9,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 10 entries in index order.
		return array;
	}
	/**
	 * Set 4: 7 entries with indexes 0 to 6. Each has three line pairs, its own distinct label and
	 * no setType call.
	 */
	private ArrayList<MySubTitle> getSubtitle4(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="怎么这样子";
		english[0]="How could you do this to me?";
		chinese[1]="雨还没停";
		english[1]="It was still raining";
		chinese[2]="你就撑伞要走";
		english[2]="and you decided to leave even holding an umbrella.";
		singer="半岛铁盒  周杰伦";
		subTitle=new MySubTitle(catalog1,4,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你算什么男人";
		english[0]="Do you deserve being called a man?";
		chinese[1]="眼睁睁看她走";
		english[1]="Why did you let her leave";
		chinese[2]="却不闻不问";
		english[2]="without saying a word?";
		singer="算什么男人  周杰伦";
		subTitle=new MySubTitle(catalog1,4,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我们的开始  是很长的电影";
		english[0]="The story of us was like a long film";
		chinese[1]="放映了三年";
		english[1]="which had been shown for three years.";
		chinese[2]="我票都还留着";
		english[2]="The tickets of the film were still kept by me.";
		singer="最长的电影  周杰伦";
		subTitle=new MySubTitle(catalog1,4,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="刮风这天  我试过握着你手";
		english[0]="I tried to hold your hand on that windy day,";
		chinese[1]="但偏偏  雨渐渐";
		english[1]="but it rained increasingly heavy";
		chinese[2]="大到我看你不见";
		english[2]="that it was so hard to see you.";
		singer="晴天  周杰伦";
		subTitle=new MySubTitle(catalog1,4,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我轻轻地尝一口";
		english[0]="I wanna taste gently";
		chinese[1]="你说的爱我";
		english[1]="the flavour of your love";
		chinese[2]="还在回味你给过的温柔";
		english[2]="and enjoy the tenderness of you.";
		singer="甜甜的  周杰伦";
		subTitle=new MySubTitle(catalog1,4,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="想回到过去";
		english[0]="I wanna go back into the past,";
		chinese[1]="试着抱你在怀里";
		english[1]="and try to give you a hug.";
		chinese[2]="羞怯的脸带有一点稚气";
		english[2]="I could see some childishness in your shy face.";
		singer="回到过去  周杰伦";
		subTitle=new MySubTitle(catalog1,4,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="天空灰的像哭过";
		english[0]="The grey sky looks like that it has just wept.";
		chinese[1]="离开你以后";
		english[1]="After leaving you,";
		chinese[2]="并没有更自由";
		english[2]="I never felt freer.";
		singer="退后  周杰伦";
		subTitle=new MySubTitle(catalog1,4,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 7 entries in index order.
		return array;
	}
	/**
	 * Set 5: 7 entries with indexes 0 to 6, all three-line. Labels come in runs: entries 0 and 1
	 * share one, 2 and 3 another, 5 and 6 a third, and entry 4 stands alone.
	 */
	private ArrayList<MySubTitle> getSubtitle5(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我听完你爱的歌";
		english[0]="After listening to the songs you like,";
		chinese[1]="就上了车";
		english[1]="I got on the train.";
		chinese[2]="爱过你很值得";
		english[2]="I thought it was worth that I loved you.";
		singer="你还要我怎样  薛之谦";
		subTitle=new MySubTitle(catalog1,5,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我后来都会选择绕过那条街";
		english[0]="Afterwards, I always avoided to walk on that street.";
		chinese[1]="又多希望";
		english[1]="However, I hoped that";
		chinese[2]="在另一条街能遇见";
		english[2]="I would meet you on another one.";
		singer="你还要我怎样  薛之谦";
		subTitle=new MySubTitle(catalog1,5,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="不在意的样子";
		english[0]="I pretended that I didn't care,";
		chinese[1]="是我最后的表演";
		english[1]="but I know it was my last performance.";
		chinese[2]="是因为爱你我才选择表演";
		english[2]="I did that because I loved you.";
		singer="演员  薛之谦";
		subTitle=new MySubTitle(catalog1,5,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="如果还能看出我有爱你的那面";
		english[0]="If you found that I still loved you,";
		chinese[1]="请剪掉那些情节";
		english[1]="please delete that plots";
		chinese[2]="让我看上去体面";
		english[2]="so that I would seem decent.";
		singer="演员  薛之谦";
		subTitle=new MySubTitle(catalog1,5,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我能送你回家吗";
		english[0]="Can I take you home?";
		chinese[1]="外面可能要下雨了";
		english[1]="It looks as if it is going to rain.";
		chinese[2]="我能给你个拥抱像朋友一样可以吗";
		english[2]="Can I give you a hug just like a friend?";
		singer="绅士  薛之谦";
		subTitle=new MySubTitle(catalog1,5,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="雨还在下";
		english[0]="The rain is still falling.";
		chinese[1]="你仔细听啊";
		english[1]="Please listen carefully,";
		chinese[2]="是我的思念  滴滴答答";
		english[2]="ticktack, and you know it's my missing.";
		singer="下雨了  薛之谦";
		subTitle=new MySubTitle(catalog1,5,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="雨还在下  像在寻你";
		english[0]="The rain is still falling like looking for you.";
		chinese[1]="它敲我的窗说找不到你";
		english[1]="It knocks my windows and asks me where are you.";
		chinese[2]="这样的季节就会特别想你";
		english[2]="I always miss you particularly in such season.";
		singer="下雨了  薛之谦";
		subTitle=new MySubTitle(catalog1,5,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 7 entries in index order.
		return array;
	}
	/**
	 * Set 6: 10 entries with indexes 0 to 9, all three-line with no setType calls. Entries 3 to 5
	 * share one label and entries 6 to 8 share another, so up to three consecutive entries here
	 * can carry the same label.
	 */
	private ArrayList<MySubTitle> getSubtitle6() {
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我不愿";
		english[0]="I'm unwilling to";
		chinese[1]="一生晒太阳吹风";
		english[1]="accomplish nothing in my lifetime.";
		chinese[2]="咸鱼也要有梦";
		english[2]="Even the salted fish should have a dream.";
		singer="咸鱼  五月天";
		subTitle=new MySubTitle(catalog1,6,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="突然好想你";
		english[0]="All of a sudden I miss you.";
		chinese[1]="你会在哪里";
		english[1]="Where are you?";
		chinese[2]="过的快乐或委屈";
		english[2]="Are you feeling happy or blue?";
		singer="突然好想你  五月天";
		subTitle=new MySubTitle(catalog1,6,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="逆风的方向  更适合飞翔";
		english[0]="The way against the wind is better for flying.";
		chinese[1]="我不怕千万人阻挡";
		english[1]="I won't fear even if the whole world is against me.";
		chinese[2]="只怕自己投降";
		english[2]="unless I yield to myself.";
		singer="倔强  五月天";
		subTitle=new MySubTitle(catalog1,6,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你说呢";
		// Escaped quotes put literal double-quote characters into this English line, while the
		// matching Chinese line has none.
		english[0]="\"Do you think so?\"";
		chinese[1]="明知你不在还是会问";
		english[1]="I couldn't help asking even if you're not here,";
		chinese[2]="空气却不能代替你出声";
		english[2]="but the air would say nothing instead of you.";
		singer="我不愿让你一个人  五月天";
		subTitle=new MySubTitle(catalog1,6,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我不愿让你一个人";
		english[0]="I won't leave you alone";
		chinese[1]="承受世界的残忍";
		english[1]="to suffer the cruelty of the world,";
		chinese[2]="我不愿泪水陪你到永恒";
		english[2]="and I never want to see the tears of you.";
		singer="我不愿让你一个人  五月天";
		subTitle=new MySubTitle(catalog1,6,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="也许未来";
		english[0]="Maybe in the future,";
		chinese[1]="你会找到";
		english[1]="you will find";
		chinese[2]="懂你疼你  更好的人";
		english[2]="the better who loves you and cares about you.";
		singer="我不愿让你一个人  五月天";
		subTitle=new MySubTitle(catalog1,6,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="如果我爱上你的笑容";
		english[0]="If I fall in love with your smile,";
		chinese[1]="要怎么收藏";
		english[1]="I wanna know how to keep it";
		chinese[2]="要怎么拥有";
		english[2]="and take it in my heart.";
		singer="知足  五月天";
		subTitle=new MySubTitle(catalog1,6,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="当一阵风吹来";
		english[0]="When a gust of wind came,";
		chinese[1]="风筝飞上天空";
		english[1]="and the kite flew into the sky,";
		chinese[2]="为了你  而祈祷  而祝福  而感动";
		english[2]="I would pray, wish and be moved for you.";
		singer="知足  五月天";
		subTitle=new MySubTitle(catalog1,6,7,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="终于你身影消失在人海尽头";
		english[0]="Finally you disappeared in the crowd,";
		chinese[1]="才发现";
		english[1]="I found that";
		chinese[2]="笑着哭最痛";
		english[2]="the most painful was crying within smiling.";
		singer="知足  五月天";
		subTitle=new MySubTitle(catalog1,6,8,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="没有关系";
		english[0]="Don't worry.";
		chinese[1]="你的世界  就让你拥有";
		english[1]="It's your own world and it finally belongs to you.";
		chinese[2]="不打扰  是我的温柔";
		english[2]="I will let you go with my gentleness.";
		singer="温柔  五月天";
		subTitle=new MySubTitle(catalog1,6,9,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 10 entries in index order.
		return array;
	}
	/**
	 * Set 7: 6 entries with indexes 0 to 5, all three-line. Entries 2 and 3 share a label, as do 4
	 * and 5.
	 */
	private ArrayList<MySubTitle> getSubtitle7(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="一阵风";
		english[0]="Like a gust of wind,";
		chinese[1]="一场梦";
		english[1]="like a dream,";
		chinese[2]="爱如生命般莫测";
		english[2]="this is love which is like the unpredictable lives.";
		singer="画心  张靓颖";
		subTitle=new MySubTitle(catalog1,7,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你忘了回忆";
		english[0]="You have left the memory,";
		chinese[1]="我忘了忘记";
		english[1]="and I forgot to left.";
		chinese[2]="这该死的爱情";
		english[2]="Damn the love.";
		singer="这该死的爱  张靓颖";
		subTitle=new MySubTitle(catalog1,7,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="是否刻骨铭心";
		english[0]="It's not that important";
		chinese[1]="并没那么重要";
		english[1]="to make every moment indelible.";
		chinese[2]="只想在平淡中体会爱的味道";
		english[2]="I only want to taste the love in the common life.";
		singer="终于等到你  张靓颖";
		subTitle=new MySubTitle(catalog1,7,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="终于等到你";
		english[0]="I had been waiting so long for you";
		chinese[1]="还好我没放弃";
		english[1]="and I was grateful I nerver gave up";
		chinese[2]="幸福来得好不容易";
		english[2]="until the happiness finally arrived.";
		singer="终于等到你  张靓颖";
		subTitle=new MySubTitle(catalog1,7,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="舍得每一段风景";
		english[0]="I would rather lose every scenery,";
		chinese[1]="因为舍不得自己";
		english[1]="than let me";
		chinese[2]="再想起你";
		english[2]="think of you again.";
		singer="好不容易  张靓颖";
		subTitle=new MySubTitle(catalog1,7,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="写了几个字给你";
		english[0]="I had written something for you,";
		chinese[1]="我始终没有传过去";
		english[1]="but never sent to you.";
		chinese[2]="自己偷偷暗藏  算不算心机";
		english[2]="It was enshrined in my heart. Am I cunning?";
		singer="好不容易  张靓颖";
		subTitle=new MySubTitle(catalog1,7,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 6 entries in index order.
		return array;
	}
	/**
	 * Set 8: 4 entries with indexes 0 to 3, all three-line. Entries 0 and 1 share a label. Entries
	 * 2 and 3 have different first parts but the same second part after the double space.
	 */
	private ArrayList<MySubTitle> getSubtitle8() {
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我听见雨滴落在青青草地";
		english[0]="Liten, the rain is falling on the grass,";
		chinese[1]="我听见远方下课钟声响起";
		english[1]="and the distant school bell is ringing.";
		chinese[2]="可是我没有听见你的声音";
		english[2]="However, I can't hear your voice.";
		singer="小幸运  田馥甄";
		subTitle=new MySubTitle(catalog1,8,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="原来我们和爱情曾经靠得那么近";
		english[0]="You know we had once been so close to the love.";
		chinese[1]="那为我对抗世界的决定";
		english[1]="Do you remember the resistant decision just for me";
		chinese[2]="那陪我淋的雨";
		english[2]="and the rain in which we got wet together?";
		singer="小幸运  田馥甄";
		subTitle=new MySubTitle(catalog1,8,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="波斯猫踮着他的脚尖";
		english[0]="The persian cat was standing on tiptoe";
		chinese[1]="波斯猫守着他的爱恋";
		english[1]="and waiting for its love,";
		chinese[2]="一转眼却又看不见";
		english[2]="then disappeared in a second.";
		singer="波斯猫  SHE";
		subTitle=new MySubTitle(catalog1,8,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你有一双清澈的双眼";
		english[0]="You have bright eyes";
		// This Chinese line ends in two spaces but is not empty, so the entry counts as three-line
		// and gets no setType call.
		chinese[1]="奔跑起来  ";
		english[1]="and run";
		chinese[2]="像是一道春天的闪电";
		english[2]="like spring lightning.";
		singer="你曾是少年  SHE";
		subTitle=new MySubTitle(catalog1,8,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 4 entries in index order.
		return array;
	}
	/**
	 * Set 9: 7 entries with indexes 0 to 6, each three-line with a distinct first label part and
	 * the same second part.
	 */
	private ArrayList<MySubTitle> getSubtitle9() {
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="匆匆那年";
		english[0]="For that year,";
		chinese[1]="我们一时匆忙";
		english[1]="we made a promise in a hurry,";
		chinese[2]="撂下难以承受的诺言";
		english[2]="which may be kind of difficult.";
		singer="匆匆那年  王菲";
		subTitle=new MySubTitle(catalog1,9,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我愿意为你";
		english[0]="I am willing for you,";
		chinese[1]="被放逐天际";
		english[1]="to be banished to the ends of the earth,";
		chinese[2]="只要你真心拿爱与我回应";
		english[2]="as long as you show me your love sincerely.";
		singer="我愿意  王菲";
		subTitle=new MySubTitle(catalog1,9,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我总是微笑地看着你";
		english[0]="I always looked at you with a smile";
		chinese[1]="从来不曾抗拒你的魅力";
		english[1]="and never resisted your charm,";
		chinese[2]="虽然你从来不曾对我着迷";
		english[2]="though you were never fascinated by me.";
		singer="矜持  王菲";
		subTitle=new MySubTitle(catalog1,9,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="还没跟你牵着手  走过荒芜的沙丘";
		english[0]="I haven't held your hand to cross the barren dune.";
		chinese[1]="可能从此以后";
		english[1]="Maybe from then on,";
		chinese[2]="学会珍惜天长和地久";
		english[2]="we will learn to value the common days we spent.";
		singer="红豆  王菲";
		subTitle=new MySubTitle(catalog1,9,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我却其实属于极度容易受伤的女人";
		english[0]="I am one of those women who are very vulnerable.";
		chinese[1]="不要骤来骤去";
		english[1]="Don't come and leave like the wind.";
		chinese[2]="请珍惜我的心";
		english[2]="Please get close and embrace my heart.";
		singer="容易受伤的女人  王菲";
		subTitle=new MySubTitle(catalog1,9,4,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="遇见一场烟火的表演";
		english[0]="It took me a transmigration time";
		chinese[1]="用一场轮回的时间";
		english[1]="to encounter a firework show.";
		chinese[2]="留不住  算不出  流年";
		english[2]="What I can't hold on to is the fleeting time.";
		singer="流年  王菲";
		subTitle=new MySubTitle(catalog1,9,5,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="只是因为";
		english[0]="Just because of";
		chinese[1]="在人群中多看了你一眼";
		english[1]="one more glimpse of you,";
		chinese[2]="再也没能忘掉你容颜";
		english[2]="I never forgot your visage.";
		singer="传奇  王菲";
		subTitle=new MySubTitle(catalog1,9,6,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 7 entries in index order.
		return array;
	}
	/**
	 * Set 10: 4 entries with indexes 0 to 3, all three-line, with no label repeated.
	 */
	private ArrayList<MySubTitle> getSubtitle10(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我和你吻别";
		english[0]="After kissing you goodbye";
		chinese[1]="在狂乱的夜";
		english[1]="on that windy night,";
		chinese[2]="我的心  等着迎接伤悲";
		english[2]="my heart was broken.";
		singer="吻别  张学友";
		subTitle=new MySubTitle(catalog1,10,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="忘记你我做不到";
		english[0]="It's so difficult to forget you.";
		chinese[1]="不去天涯海角";
		english[1]="I don't wanna go anywhere";
		chinese[2]="在我身边就好";
		english[2]="if you're not with me.";
		singer="忘记你我做不到  张学友";
		subTitle=new MySubTitle(catalog1,10,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="就在这一刻";
		english[0]="Just at this moment,";
		chinese[1]="全世界伤心角色";
		english[1]="I become";
		chinese[2]="又多了我一个";
		english[2]="one of the most heartbroken.";
		singer="心如刀割  张学友";
		subTitle=new MySubTitle(catalog1,10,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="窗外阴天了";
		english[0]="It is cloudy,";
		chinese[1]="音乐低声了";
		english[1]="with melody in a low voice,";
		chinese[2]="我的心开始想你了";
		english[2]="and I'm missing you.";
		singer="我真的受伤了  张学友";
		subTitle=new MySubTitle(catalog1,10,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 4 entries in index order.
		return array;
	}
	/**
	 * Set 11: 3 entries with indexes 0 to 2, all three-line and with distinct labels. It is one of
	 * the two smallest three-entry sets.
	 */
	private ArrayList<MySubTitle> getSubtitle11(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我在这里祈祷";
		english[0]="I prayed here,";
		chinese[1]="我在这里迷惘";
		english[1]="and I was confused here.";
		chinese[2]="我在这里寻找也在这儿失去";
		english[2]="I pursued my dream here and also lost here.";
		singer="北京北京  汪峰";
		subTitle=new MySubTitle(catalog1,11,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我想要怒放的生命";
		english[0]="I want life in full blossom,";
		chinese[1]="就像飞翔在辽阔天空";
		english[1]="which is like flying in the vast sky";
		chinese[2]="就像穿行在无边的旷野";
		english[2]="or walking through the endless wilderness.";
		singer="怒放的生命  汪峰";
		subTitle=new MySubTitle(catalog1,11,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="也许迷途的惆怅会扯碎我的脚步";
		english[0]="Maybe the melancholy will tear up my footsteps,";
		chinese[1]="可我相信";
		english[1]="but I believe";
		chinese[2]="未来会给我一双梦想的翅膀";
		english[2]="the future will give me the wings of a dream.";
		singer="光明  汪峰";
		subTitle=new MySubTitle(catalog1,11,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 3 entries in index order.
		return array;
	}
	/**
	 * Set 12: 4 entries with indexes 0 to 3, all three-line, and every entry uses the same label.
	 * This is the only set where the label never changes.
	 */
	private ArrayList<MySubTitle> getSubtitle12(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="如果当时";
		english[0]="If at that time";
		chinese[1]="我们能不那么倔强";
		english[1]="we were not so stubborn,";
		chinese[2]="现在也不那么遗憾";
		english[2]="now we would not regret so much.";
		singer="后来  刘若英";
		subTitle=new MySubTitle(catalog1,12,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你都如何回忆我";
		english[0]="How will you think back to me,";
		chinese[1]="带着笑";
		english[1]="with a simle,";
		chinese[2]="或是很沉默";
		english[2]="or silently?";
		singer="后来  刘若英";
		subTitle=new MySubTitle(catalog1,12,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);

		chinese[0]="后来  我总算学会了如何去爱";
		english[0]="Finally, I understand how to love,";
		chinese[1]="可惜你  早已远去";
		english[1]="but you have left";
		chinese[2]="消失在人海";
		english[2]="for a so long time.";
		singer="后来  刘若英";
		subTitle=new MySubTitle(catalog1,12,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="爱你  你轻声说";
		// Escaped quotes embed literal double-quote characters at the start of this English line.
		english[0]="\"love you\", you said softly.";
		chinese[1]="我低下头";
		english[1]="Then I stared down";
		chinese[2]="闻见一阵芬芳";
		english[2]="and smelled a burst of fragrance.";
		singer="后来  刘若英";
		subTitle=new MySubTitle(catalog1,12,3,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 4 entries in index order.
		return array;
	}
	/**
	 * Set 13: 3 entries with indexes 0 to 2, all three-line with distinct labels.
	 */
	private ArrayList<MySubTitle> getSubtitle13(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="努力为你改变";
		english[0]="I had changed myself just for you,";
		chinese[1]="却变不了预留的伏线";
		english[1]="but I couldn't change the predestination.";
		chinese[2]="以为在你身边那也算永远";
		english[2]="I presumed being with you meant forever.";
		singer="可惜不是你  梁静茹";
		subTitle=new MySubTitle(catalog1,13,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="分手快乐";
		english[0]="Happy breakup.";
		chinese[1]="请你快乐";
		english[1]="Please be happy.";
		chinese[2]="挥别错的才能和对的相逢";
		english[2]="You won't meet the right if not leaving the wrong.";
		singer="分手快乐  梁静茹";
		subTitle=new MySubTitle(catalog1,13,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="你大大的勇敢保护着我";
		english[0]="Your big bravery protected me,";
		chinese[1]="我小小的关怀喋喋不休";
		english[1]="and my little concern never stopped.";
		chinese[2]="感谢我们一起走了那么久";
		english[2]="Thank you for the long time we spent together.";
		singer="小手拉大手  梁静茹";
		subTitle=new MySubTitle(catalog1,13,2,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		// Returns the 3 entries in index order.
		return array;
	}
	/**
	 * Set 14, the last number the switch accepts: 2 entries. Index 0 is three-line. Index 1 is the
	 * only two-line entry in this set and the only one here that calls setType(2).
	 */
	private ArrayList<MySubTitle> getSubtitle14(){
		ArrayList<MySubTitle> array=new ArrayList<MySubTitle>();
		String[] chinese=new String[3];
		String[] english=new String[3];
		String singer="";
		MySubTitle subTitle;
		
		chinese[0]="我不介意你慢动作";
		english[0]="I don't care your slow action,";
		chinese[1]="也不介意这次先擦肩而过";
		english[1]="even if we miss each other this time.";
		chinese[2]="某天你会发现灯火阑珊处的我";
		english[2]="I believe you'll meet me in a beautiful moment.";
		singer="致姗姗来迟的你  林宥嘉";
		subTitle=new MySubTitle(catalog1,14,0,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		array.add(subTitle);
		
		chinese[0]="我又不脆弱";
		english[0]="I'm not vulnerable,";
		chinese[1]="何况那算什么伤";
		english[1]="besides, that kind of hurt is nothing.";
		// Emptied for the same reason as in the other builders: otherwise entry 0's third lines,
		// still in the shared arrays, would be passed again.
		chinese[2]="";
		english[2]="";
		singer="说谎  林宥嘉";
		subTitle=new MySubTitle(catalog1,14,1,chinese[0],english[0],chinese[1],english[1],chinese[2],english[2],singer);
		subTitle.setType(2);
		array.add(subTitle);
		
		// Returns the 2 entries in index order.
		return array;
	}

}
