package com.pelnoren.subtitle;

import java.util.ArrayList;

/**
 * Bilingual subtitles
 */

public class Film3Subtitle1 {

    /**
     * 字幕总类数目
     */
    public static final int catalogNum = 12;
    /**
     *字幕种类
     */
    private final int category;

    /**
     * 设置字幕种类
     */
    public Film3Subtitle1() {
        category = 1;
    }

    /**
     * 获取字幕
     *
     * @param catalog 字幕种类
     * @return 该种类的所有字幕List，种类不存在时为null
     */
    public ArrayList<MySubTitle> getSubtitle(int catalog) {
        ArrayList<MySubTitle> list = null;
        switch (catalog) {
            case 1:
                list = getSubtitle1();
                break;
            case 2:
                list = getSubtitle2();
                break;
            case 3:
                list = getSubtitle3();
                break;
            case 4:
                list = getSubtitle4();
                break;
            case 5:
                list = getSubtitle5();
                break;
            case 6:
                list = getSubtitle6();
                break;
            case 7:
                list = getSubtitle7();
                break;
            case 8:
                list = getSubtitle8();
                break;
            case 9:
                list = getSubtitle9();
                break;
            case 10:
                list = getSubtitle10();
                break;
            case 11:
                list = getSubtitle11();
                break;
            case 12:
                list = getSubtitle12();
                break;

        }
        return list;
    }

    /**
     * 第一个字幕
     */
    private ArrayList<MySubTitle> getSubtitle1() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "其实我挺欣赏你的";
        String str2 = "Actually I kinda like you.";
        String str3 = "男人又老又丑不要紧";
        String str4 = "Being old and ugly doesn't matter for a man.";
        String str5 = "最重要的是要有才华";
        String str6 = "The most important thing is to have talent.";
        String str7 = "夏洛特烦恼";
        MySubTitle subtitle = new
                MySubTitle(1, 1, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "难道除了爱情  友谊  金钱";
        str2 = "Aside from love, friendship, and money,";
        str3 = "男女之间就没有更纯粹的东西了吗";
        str4 = "is there really no other, more pure, connection?";
        str5 = "除了这三样  好像就剩下激情了";
        str6 = "Aside from this three things, there is only sex.";
        str7 = "分手大师";
        MySubTitle subtitle1 = new MySubTitle(1, 1, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "打今儿起  咱俩各论各的";
        str2 = "From now on, our relationship must be clear,";
        str3 = "我管你叫哥";
        str4 = "I'll call you brother,";
        str5 = "你管我叫爸";
        str6 = "and you call me dad.";
        str7 = "夏洛特烦恼";
        MySubTitle subtitle2 = new MySubTitle(1, 1, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "一个常年在丛林里生存的野兽";
        str2 = "For a beast that's lived in the jungle,";
        str3 = "脖子上的毛";
        str4 = "the hair on their neck";
        str5 = "永远是梗着的";
        str6 = "is always standing up.";
        str7 = "恶棍天使";
        MySubTitle subtitle3 = new MySubTitle(1, 1, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "土鳖才为了小三骗老婆呢";
        str2 = "Only fools lie to their wives for their mistresses.";
        str3 = "现在高手";
        str4 = "A real master will use his wife";
        str5 = "都是用老婆挡小四小五";
        str6 = "as an excuse to keep the mistress at bay.";
        str7 = "北京爱情故事";
        MySubTitle subtitle4 = new MySubTitle(1, 1, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "这你就不懂了吧";
        str2 = "You don't get it.";
        str3 = "对于女人来说";
        str4 = "For women,";
        str5 = "帅  就够了";
        str6 = "being handsome is enough.";
        str7 = "梦想合伙人";
        MySubTitle subtitle5= new MySubTitle(1, 1, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "像你这种无理的要求";
        str2 = "Facing up to your unreasonable needs,";
        str3 = "我只能回答你三个字";
        str4 = "I will just answer that,";
        str5 = "满足你";
        str6 = "I wanna please you!";
        str7 = "何以笙箫默";
        MySubTitle subtitle6= new MySubTitle(1, 1, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "所有女人都喜欢强悍的男人";
        str2 = "All girls like aggressive men.";
        str3 = "最后不行咱就得放大招";
        str4 = "If you want to close the deal,";
        str5 = "推倒咯  强吻";
        str6 = "pin her down for a passionate kiss!";
        str7 = "陆垚知马俐";
        MySubTitle subtitle7= new MySubTitle(1, 1, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "你不要喜欢我呀";
        str2 = "You'd better not like me!";
        str3 = "虽然我平易近人  天生丽质";
        str4 = "I know I'm approachable and beautiful,";
        str5 = "但是山鸡哪能配凤凰呢";
        str6 = "but how can a pheasant match a phoenix?";
        str7 = "东成西就";
        MySubTitle subtitle8= new MySubTitle(1, 1, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        return list;
    }

    /**
     * 第二个字幕
     */
    private ArrayList<MySubTitle> getSubtitle2() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "牵挂是爱最痛苦的部分";
        String str2 = "The hardest thing about love is caring.";
        String str3 = "我想  或许疼的时候";
        String str4 = "I guess, when we have to feel the pain,";
        String str5 = "才能感受到爱";
        String str6 = "we will know what is love.";
        String str7 = "山河故人";
        MySubTitle subtitle = new MySubTitle(1, 2, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "每个女人  一生中都有一次";
        str2 = "For every woman in her life, there will be a time,";
        str3 = "至少一次";
        str4 = "at least once,";
        str5 = "卑微地乞求她爱的人  不要离开";
        str6 = "when she begs the man she loves not to leave.";
        str7 = "梦想合伙人";
        MySubTitle subtitle1 = new MySubTitle(1, 2, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "可是我不是石头啊";
        str2 = "But I'm made of flesh, not stone.";
        str3 = "我会疼";
        str4 = "Does he know the pain";
        str5 = "难道他不知道吗";
        str6 = "he has caused me?";
        str7 = "撒娇女人最好命";
        MySubTitle subtitle2 = new MySubTitle(1, 2, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "风与风怎么打招呼呢";
        str2 = "How does the wind greet the wind?";
        str3 = "我想";
        str4 = "I think";
        str5 = "全是叹息吧";
        str6 = "they simply sigh.";
        str7 = "谎言西西里";
        MySubTitle subtitle3 = new MySubTitle(1, 2, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "也不能跑一辈子吧";
        str2 = "We can't keep running all the life.";
        str3 = "累了总得停下来";
        str4 = "It's necessary to stop if we feel tired.";
        str5 = "我们早该停下来了";
        str6 = "We should have stopped earlier.";
        str7 = "七月与安生";
        MySubTitle subtitle4 = new MySubTitle(1, 2, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "生活本就是一场悲剧";
        str2 = "Life is a tragedy rather than a comedy,";
        str3 = "拿来旁观却成了一部喜剧";
        str4 = "unless you can keep yourself as a bystander.";
        str5 = "只不过我们身在其中所以浑然不觉";
        str6 = "However, it is hard to get out of your mindset.";
        str7 = "喜剧之王";
        MySubTitle subtitle5 = new MySubTitle(1, 2, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "我的意中人是个盖世英雄";
        str2 = "My lover is a hero.";
        str3 = "有一天他会踩着七色云彩来娶我";
        str4 = "One day he'll come with a cloud and marry me.";
        str5 = "我猜中了前头  可是我猜不着这结局";
        str6 = "I've guessed the start but not the ending.";
        str7 = "大话西游";
        MySubTitle subtitle6 = new MySubTitle(1, 2, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "虽然他们谈笑如故";
        str2 = "Sure, they still laughed and joked,";
        str3 = "但是不难看出岁月";
        str4 = "but signs of loss and hardship";
        str5 = "对每个人的改变和难掩的失落";
        str6 = "and the passage of time were obvious.";
        str7 = "芳华";
        MySubTitle subtitle7 = new MySubTitle(1, 2, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "后来的我们";
        str2 = "Afterwards,";
        str3 = "什么都有了";
        str4 = "we both got everything we wanted,";
        str5 = "却没有了我们";
        str6 = "but we were not together any more.";
        str7 = "后来的我们";
        MySubTitle subtitle8 = new MySubTitle(1, 2, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        return list;
    }

    /**
     * 第三个字幕
     */
    private ArrayList<MySubTitle> getSubtitle3() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "他也许不会带我去坐游艇  吃法餐";
        String str2 = "He might not have French cuisine in the yacht with me,";
        String str3 = "但是他可以每天早晨  都为我跑几条街";
        String str4 = "but every morning he would walk for blocks";
        String str5 = "去买我最爱吃的豆浆油条";
        String str6 = "just to buy me my favourite soybean milk and youtiao.";
        String str7 = "北京遇上西雅图";
        MySubTitle subtitle = new MySubTitle(1, 3, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "钱多钱少的不重要";
        str2 = "It is not the wealth that matters,";
        str3 = "重要的是";
        str4 = "but";
        str5 = "找一个知冷知热疼你的好男人";
        str6 = "the right man who would take good and thorough care of you.";
        str7 = "北京遇上西雅图";
        MySubTitle subtitle1 = new MySubTitle(1, 3, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "爱情不过就是荷尔蒙失调";
        str2 = "Love is just a hormonal imbalance.";
        str3 = "跟感冒一样  因此失恋是常态";
        str4 = "Breakups are like the most common flu.";
        str5 = "你完全不必在意";
        str6 = "Don't worry about it.";
        str7 = "北京遇上西雅图之不二情书";
        MySubTitle subtitle2 = new MySubTitle(1, 3, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "那个晚上";
        str2 = "On that night,";
        str3 = "我向流星许愿";
        str4 = "I made a wish upon a shooting star.";
        str5 = "希望她的愿望里  也有我";
        str6 = "I wish I was also in her wish.";
        str7 = "我的少女时代";
        MySubTitle subtitle3 = new MySubTitle(1, 3, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "后来才明白";
        str2 = "Later I realized,";
        str3 = "如果你真的喜欢一个人";
        str4 = "if you really like someone,";
        str5 = "是不知不觉的";
        str6 = "you might not even notice it.";
        str7 = "我的少女时代";
        MySubTitle subtitle4 = new MySubTitle(1, 3, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "我可以不用环游世界";
        str2 = "I can live without traveling around the world,";
        str3 = "但我不能没有你";
        str4 = "but I can't live without you.";
        str5 = "因为我人生中最美的风景  是你";
        str6 = "Because the most beautiful scenery I want for my life is you.";
        str7 = "杜拉拉追婚记";
        MySubTitle subtitle5 = new MySubTitle(1, 3, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "我喜欢她是因为";
        str2 = "I like her because";
        str3 = "喜欢  就是喜欢";
        str4 = "liking is just liking.";
        str5 = "我觉得她好  她什么都好";
        str6 = "I think she is nice, in all aspects.";
        str7 = "春娇与志明";
        MySubTitle subtitle6 = new MySubTitle(1, 3, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "男人去健身房把肩膀练壮";
        str2 = "I guess men work out at the gym";
        str3 = "就是为了有一天";
        str4 = "so that one day we can give girls like her";
        str5 = "给这样一个女孩靠吧";
        str6 = "a shoulder to lean on.";
        str7 = "撒娇女人最好命";
        MySubTitle subtitle7 = new MySubTitle(1, 3, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "我以前是不是对你太凶了";
        str2 = "I was too harsh on you before.";
        str3 = "没关系  我就喜欢你凶";
        str4 = "Never mind, I like you when you're harsh.";
        str5 = "哼  你果然觉得我凶";
        str6 = "Humph! So you do think I am harsh!";
        str7 = "万万没想到";
        MySubTitle subtitle8 = new MySubTitle(1, 3, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        str1 = "曾经有一份真诚的爱情放在我面前";
        str2 = "I have had a sincere love before,";
        str3 = "我没有珍惜";
        str4 = "but I didn't cherish it.";
        str5 = "等我失去的时候  我才后悔莫及";
        str6 = "It was too late to regret when I lost it.";
        str7 = "大话西游";
        MySubTitle subtitle9 = new MySubTitle(1, 3, 9, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle9);

        str1 = "也许你会因为失去多年的男友而难过";
        str2 = "You may be sad for losing a long-time boyfriend,";
        str3 = "但是在下一刻";
        str4 = "but in the next time,";
        str5 = "你就有可能遇见你的真命天子";
        str6 = "you may also meet your Mr. Right.";
        str7 = "杜拉拉追婚记";
        MySubTitle subtitle10 = new MySubTitle(1, 3, 10, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle10);

        str1 = "只要你回来";
        str2 = "If you come back,";
        str3 = "我以后再也不跟你发脾气了";
        str4 = "I won't lost my temper again.";
        str5 = "我改";
        str6 = "I'll change.";
        str7 = "谎言西西里";
        MySubTitle subtitle11 = new MySubTitle(1, 3, 11, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle11);

        str1 = "我要  你在我身旁";
        str2 = "I want you stay with me,";
        str3 = "我要  你为我梳妆";
        str4 = "and I want you dress up for me.";
        str5 = "这夜的风儿吹  吹得心痒痒";
        str6 = "The wind in the night blew my lonely heart.";
        str7 = "驴得水";
        MySubTitle subtitle12 = new MySubTitle(1, 3, 12, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle12);

        str1 = "我认为最深沉的爱";
        str2 = "The deepest love I think,";
        str3 = "莫过于你离开以后";
        str4 = "later than apart,";
        str5 = "我活成了你的样子";
        str6 = "I will live as you like.";
        str7 = "这个杀手不太冷";
        MySubTitle subtitle13 = new MySubTitle(1, 3, 13, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle13);

        str1 = "你眼睛好美";
        str2 = "Your eyes are beautiful.";
        str3 = "我想搬到里面去";
        str4 = "I want to move inside";
        str5 = "一直住下去";
        str6 = "and stay here all the time.";
        str7 = "21克拉";
        MySubTitle subtitle14 = new MySubTitle(1, 3, 14, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle14);

        return list;
    }

    /**
     * 第四个字幕
     */
    private ArrayList<MySubTitle> getSubtitle4() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "当最后一片黄叶落下的时候";
        String str2 = "When the last leaf falls,";
        String str3 = "你会看到";
        String str4 = "the scenery";
        String str5 = "另一片风景";
        String str6 = "changes.";
        String str7 = "谎言西西里";
        MySubTitle subtitle = new MySubTitle(1, 4, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "生命是一场旅程";
        str2 = "Life is like a travel.";
        str3 = "我们等了多少个轮回";
        str4 = "We have waited for so many cycles,";
        str5 = "才有机会去享受这一次旅程";
        str6 = "before getting a chance to enjoy this travel.";
        str7 = "大鱼海棠";
        MySubTitle subtitle1 = new MySubTitle(1, 4, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "十年太长  什么都有可能会变";
        str2 = "A decade is too long that everything will change.";
        str3 = "一辈子太短";
        str4 = "However, a lifetime is too short";
        str5 = "一件事也有可能做不完";
        str6 = "to finish just one thing.";
        str7 = "摆渡人";
        MySubTitle subtitle2 = new MySubTitle(1, 4, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "你是我最好的朋友";
        str2 = "You are my best friend.";
        str3 = "我恨过你";
        str4 = "I have hated you,";
        str5 = "但我也只有你";
        str6 = "but I only have you.";
        str7 = "七月与安生";
        MySubTitle subtitle3 = new MySubTitle(1, 4, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "我劝你还是脚踏实地的做人吧";
        str2 = "You should go step by step";
        str3 = "还学人家讲理想";
        str4 = "and forget your dreams.";
        str5 = "做人如果没有梦想  跟咸鱼有何分别";
        str6 = "If without a dream, what is the difference from salted fish?";
        str7 = "少林足球";
        MySubTitle subtitle4 = new MySubTitle(1, 4, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "请抬起你的头";
        str2 = "Lift up your head,";
        str3 = "我的公主";
        str4 = "princess,";
        str5 = "不然皇冠会掉下来的";
        str6 = "if not, the crown falls.";
        str7 = "罗马假日";
        MySubTitle subtitle5 = new MySubTitle(1, 4, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "没有物质的爱情只是一盘沙";
        str2 = "Love without materialism is just a pile of sand.";
        str3 = "都不用风吹";
        str4 = "Even without the flowing wind,";
        str5 = "走两步路就散了";
        str6 = "it will spill after a couple of steps.";
        str7 = "小时代";
        MySubTitle subtitle6 = new MySubTitle(1, 4, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "不上班行不行啊";
        str2 = "Would you stop filling up your time with work?";
        str3 = "不上班你养我啊";
        str4 = "I'm happy with your suggestion if you nurture me.";
        str5 = "我养你啊";
        str6 = "I will.";
        str7 = "喜剧之王";
        MySubTitle subtitle7 = new MySubTitle(1, 4, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "这世上只有一种成功";
        str2 = "There is only one success,";
        str3 = "就是能够用自己喜欢的方式";
        str4 = "to be able to spend your life";
        str5 = "度过自己的一生";
        str6 = "in your own favorite way.";
        str7 = "头文字D";
        MySubTitle subtitle8 = new MySubTitle(1, 4, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        str1 = "一个始终不被善待的人";
        str2 = "Only someone who had never been treated well";
        str3 = "最能识别善良";
        str4 = "can recognize";
        str5 = "也最能珍惜善良";
        str6 = "and treasure kindness.";
        str7 = "芳华";
        MySubTitle subtitle9 = new MySubTitle(1, 4, 9, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle9);

        str1 = "茅盾说";
        str2 = "Mao Dun said,";
        str3 = "我从来不梦想";
        str4 = "I never have dreams,";
        str5 = "我只是在努力认识现实";
        str6 = "and I'm just trying to cognize the reality.";
        str7 = "我是路人甲";
        MySubTitle subtitle10 = new MySubTitle(1, 4, 10, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle10);

        return list;
    }

    /**
     * 第五个字幕
     */
    private ArrayList<MySubTitle> getSubtitle5() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "告诉你一个秘密作为礼物";
        String str2 = "Let me make you a present of a secret.";
        String str3 = "只有用心去看  才能看得真切";
        String str4 = "It is only with the heart that one can see rightly.";
        String str5 = "重要的东西是肉眼看不见的";
        String str6 = "What is essential is invisible to the eyes.";
        String str7 = "小王子";
        MySubTitle subtitle = new MySubTitle(1, 5, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "女人之间的友谊是通过两种途径建立的";
        str2 = "Women's friendship is made by two ways,";
        str3 = "第一交换彼此的秘密";
        str4 = "first, exchanging each other's secrets,";
        str5 = "第二找到共同的敌人";
        str6 = "second, finding a common enemy.";
        str7 = "梦想合伙人";
        MySubTitle subtitle1 = new MySubTitle(1, 5, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "你知道那些小孩";
        str2 = "Do you know";
        str3 = "为什么总喜欢玩躲猫猫";
        str4 = "why kids like playing hide-and-seek?";
        str5 = "就是为了让别人找到";
        str6 = "Because they want to be found.";
        str7 = "撒娇女人最好命";
        MySubTitle subtitle2 = new MySubTitle(1, 5, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "人就是很奇怪";
        str2 = "People are weird.";
        str3 = "不喜欢别人骗自己";
        str4 = "We don't like to be lied to,";
        str5 = "却喜欢自己骗自己";
        str6 = "but we love to lie to ourselves.";
        str7 = "万万没想到";
        MySubTitle subtitle3 = new MySubTitle(1, 5, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "最后免费告诉你一个真理";
        str2 = "My last piece of advice to you:";
        str3 = "一夜滚床单的热闹";
        str4 = "giving into a night of passion";
        str5 = "可能换来一夜滚钉板的惨叫";
        str6 = "might leave you traumatized for life.";
        str7 = "北京遇上西雅图之不二情书";
        MySubTitle subtitle4 = new MySubTitle(1, 5, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "生人可以变成熟人";
        str2 = "Strangers can become friends,";
        str3 = "但是熟人如果变成了生人";
        str4 = "but once friends become strangers,";
        str5 = "会比生人还生分";
        str6 = "they are more estranged than strangers.";
        str7 = "陆垚知马俐";
        MySubTitle subtitle5 = new MySubTitle(1, 5, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "狗跟人一样";
        str2 = "Like people,";
        str3 = "就算迷路了";
        str4 = "when dogs lost, they will do their best";
        str5 = "也是会想尽办法找到路回家";
        str6 = "to find their way home.";
        str7 = "谎言西西里";
        MySubTitle subtitle6 = new MySubTitle(1, 5, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "真正聪明的人";
        str2 = "Really smart people";
        str3 = "根本不会让别人觉得自己聪明的";
        str4 = "will never let others realize the intelligence of them.";
        str5 = "你就是太笨了";
        str6 = "It's so stupid of you.";
        str7 = "七月与安生";
        MySubTitle subtitle7 = new MySubTitle(1, 5, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "当你凝望深渊的时候";
        str2 = "When you stare at the abyss,";
        str3 = "深渊也在凝望你";
        str4 = "the abyss stares back at you.";
        str5 = "所以  看可以  别看太久";
        str6 = "So, you can look, but not for too long.";
        str7 = "唐人街探案2";
        MySubTitle subtitle8 = new MySubTitle(1, 5, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        str1 = "你要是不走进阳光";
        str2 = "If you don't walk into sunshine,";
        str3 = "就会被黑暗给吞噬";
        str4 = "you will be swallowed by darkness.";
        str5 = "";
        str6 = "";
        str7 = "心理罪";
        MySubTitle subtitle9 = new MySubTitle(1, 5, 9, str1, str2, str3, str4, str5, str6, str7);
        subtitle9.setType(2);
        list.add(subtitle9);

        return list;
    }

    /**
     * 第六个字幕
     */
    private ArrayList<MySubTitle> getSubtitle6() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "这世界怎么了";
        String str2 = "What is wrong with the world?";
        String str3 = "谁能告诉我";
        String str4 = "Who can tell me";
        String str5 = "这个世界怎么了";
        String str6 = "what is wrong with this world?";
        String str7 = "分手大师";
        MySubTitle subtitle = new MySubTitle(1, 6, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "看见女孩从好车上下来就管人家叫傍款";
        str2 = "You like to call a girl getting out of a luxury car a gold-digger.";
        str3 = "你那是嫉妒";
        str4 = "You are jealous!";
        str5 = "那是对中国优秀女青年的侮辱";
        str6 = "You insult the finest young ladies of China!";
        str7 = "十二公民";
        MySubTitle subtitle1 = new MySubTitle(1, 6, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "生活是否永远艰辛";
        str2 = "Is life always this hard?";
        str3 = "还是仅仅童年才如此";
        str4 = "Or is it just when you're a kid?";
        str5 = "总是如此";
        str6 = "Always like this.";
        str7 = "这个杀手不太冷";
        MySubTitle subtitle2 = new MySubTitle(1, 6, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "除了你自己";
        str2 = "No one else";
        str3 = "谁会在意";
        str4 = "care about what you want,";
        str5 = "你究竟想要的是什么";
        str6 = "except youself.";
        str7 = "杜拉拉追婚记";
        MySubTitle subtitle3 = new MySubTitle(1, 6, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "就是不信任  又怎么样";
        str2 = "I don't believe in it. So what?";
        str3 = "人生而孤独";
        str4 = "The truth is";
        str5 = "这就是世界";
        str6 = "we are all alone in the world.";
        str7 = "北京遇上西雅图之不二情书";
        MySubTitle subtitle4 = new MySubTitle(1, 6, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "毫无保留地把心放出去";
        str2 = "If you give your heart away,";
        str3 = "就害怕有一天";
        str4 = "you risk being abandoned,";
        str5 = "得自己一个人疗伤";
        str6 = "left alone to heal.";
        str7 = "北京遇上西雅图之不二情书";
        MySubTitle subtitle5 = new MySubTitle(1, 6, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "你可知马里亚纳海沟";
        str2 = "You know Mariana Trench,";
        str3 = "世界上最深的地方";
        str4 = "the deepest part of the world's oceans.";
        str5 = "比人心还要深吗  不如";
        str6 = "-Does it deeper than people's heart? -Not yet.";
        str7 = "奔爱";
        MySubTitle subtitle6 = new MySubTitle(1, 6, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "可能是因为你走了";
        str2 = "Just because of your leaving,";
        str3 = "我的生活变得很平淡";
        str4 = "my life became ordinary.";
        str5 = "一眼就可以看到一生";
        str6 = "I can foresee almost all my lifetime.";
        str7 = "七月与安生";
        MySubTitle subtitle7 = new MySubTitle(1, 6, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "算了吧";
        str2 = "Come on,";
        str3 = "从小听了很多大道理";
        str4 = "As many as lessons I have heard,";
        str5 = "可依旧过不好我的生活";
        str6 = "I can't live like the lessons show me.";
        str7 = "后会无期";
        MySubTitle subtitle8 = new MySubTitle(1, 6, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        str1 = "人家都以为你在外面混得风生水起";
        str2 = "They all think I have a successful career.";
        str3 = "其实  牙掉了  咽肚里";
        str4 = "But I have to bear my own cross";
        str5 = "苦只有自己知道";
        str6 = "and nobody knows my bitterness.";
        str7 = "唐人街探案";
        MySubTitle subtitle9 = new MySubTitle(1, 6, 9, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle9);

        str1 = "缘为冰  我把它抱在怀里";
        str2 = "The fortune was like the ice and I wanna enbrace it.";
        str3 = "冰化了";
        str4 = "I didn't find it had gone";
        str5 = "才发现缘分也没了";
        str6 = "util the ice melted.";
        str7 = "摆渡人";
        MySubTitle subtitle10 = new MySubTitle(1, 6, 10, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle10);

        str1 = "一辈子那么长";
        str2 = "Life is so long,";
        str3 = "谁没爱上过几个人渣";
        str4 = "Who never fell in love with some bastards?";
        str5 = "";
        str6 = "";
        str7 = "春娇与志明";
        MySubTitle subtitle11 = new MySubTitle(1, 6, 11, str1, str2, str3, str4, str5, str6, str7);
        subtitle11.setType(2);
        list.add(subtitle11);

        str1 = "我为你做过什么";
        str2 = "What have I done for you?";
        str3 = "你永远都不会知道";
        str4 = "You will never know.";
        str5 = "";
        str6 = "";
        str7 = "幕后玩家";
        MySubTitle subtitle12 = new MySubTitle(1, 6, 12, str1, str2, str3, str4, str5, str6, str7);
        subtitle12.setType(2);
        list.add(subtitle12);

        return list;
    }

    /**
     * 第七个字幕
     */
    private ArrayList<MySubTitle> getSubtitle7() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "一次就好";
        String str2 = "Just once,";
        String str3 = "我陪你去看天荒地老";
        String str4 = "let me be with you forever,";
        String str5 = "在阳光灿烂的日子里开怀大笑";
        String str6 = "laughing in the bright sunshine.";
        String str7 = "夏洛特烦恼";
        MySubTitle subtitle = new MySubTitle(1, 7, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "地球为什么是圆的";
        str2 = "Why is the earth round?";
        str3 = "是为让走失的恋人";
        str4 = "It's in order to help lost lovers";
        str5 = "再重逢";
        str6 = "encounter again.";
        str7 = "何以笙箫默";
        MySubTitle subtitle1 = new MySubTitle(1, 7, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "你可以什么都不想";
        str2 = "You may not think about anything,";
        str3 = "享受着夜晚的凉风";
        str4 = "but just enjoy the cool of the night,";
        str5 = "然后和喜欢的人在一起";
        str6 = "then stay together with the one you love.";
        str7 = "咱们结婚吧";
        MySubTitle subtitle2 = new MySubTitle(1, 7, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "我的故事很长";
        str2 = "I have long stories.";
        str3 = "你愿听";
        str4 = "If you want to listen,";
        str5 = "我愿讲";
        str6 = "I'm happy to tell you.";
        str7 = "万万没想到";
        MySubTitle subtitle3 = new MySubTitle(1, 7, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "我的确有个故事";
        str2 = "I do have a story,";
        str3 = "可是我不想在冬天说这个";
        str4 = "but I don't think I want to talk about it in winter.";
        str5 = "那我春天再问";
        str6 = "Well, I'll ask in spring then.";
        str7 = "奔爱";
        MySubTitle subtitle4 = new MySubTitle(1, 7, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "只一刻";
        str2 = "For a while,";
        str3 = "你不能属于我吗";
        str4 = "can't you be mine?";
        str5 = "就像那时我抱着你吗";
        str6 = "Just like the time I held you in my arms?";
        str7 = "谎言西西里";
        MySubTitle subtitle5 = new MySubTitle(1, 7, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "因为我听说";
        str2 = "Because I have heard that,";
        str3 = "如果我踩着一个人的影子";
        str4 = "if I follow the shadow of someone,";
        str5 = "这个人就不会走远了";
        str6 = "this person will never go far away.";
        str7 = "七月与安生";
        MySubTitle subtitle6 = new MySubTitle(1, 7, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "爱一个人  攀一座山  追一个梦";
        str2 = "Love a person, climb a mountain, and pursue a dream.";
        str3 = "是的";
        str4 = "Yes!";
        str5 = "不妨大胆一些";
        str6 = "You should be more courageous.";
        str7 = "大鱼海棠";
        MySubTitle subtitle7 = new MySubTitle(1, 7, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "如何让瞬间定格到永远";
        str2 = "How does a moment last forever?";
        str3 = "如何让一个故事永流传";
        str4 = "How can a story nerver die?";
        str5 = "那就是爱  我们不会忘";
        str6 = "It is love we must hold onto.";
        str7 = "美女与野兽";
        MySubTitle subtitle8 = new MySubTitle(1, 7, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        return list;
    }

    /**
     * 第八个字幕
     */
    private ArrayList<MySubTitle> getSubtitle8() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "他用了我的叉子";
        String str2 = "This man used my fork,";
        String str3 = "又不道歉";
        String str4 = "and he did not even say sorry.";
        String str5 = "怎么可以这样";
        String str6 = "Do you think that's right?";
        String str7 = "晚秋";
        MySubTitle subtitle = new MySubTitle(1, 8, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "奇怪的人吧";
        str2 = "People are strange.";
        str3 = "不管怎样  我觉得那些人蛮好的";
        str4 = "Sometimes, strange people are good.";
        str5 = "我挺喜欢那些奇怪的人";
        str6 = "I don't know why, but I like strange people.";
        str7 = "晚秋";
        MySubTitle subtitle1 = new MySubTitle(1, 8, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "有些我们曾经认为根本没有的";
        str2 = "There were somethings we thought didn't exist,";
        str3 = "后来发现";
        str4 = "but we come to discover";
        str5 = "它确确实实存在";
        str6 = "they are actually real.";
        str7 = "北京爱情故事";
        MySubTitle subtitle2 = new MySubTitle(1, 8, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "有一些我们深信不疑的";
        str2 = "There were somethings we firmly believed in,";
        str3 = "后来却明白";
        str4 = "after some time we find out";
        str5 = "根本就没有";
        str6 = "they never exist at all.";
        str7 = "北京爱情故事";
        MySubTitle subtitle3 = new MySubTitle(1, 8, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "我要的不是你爱我";
        str2 = "What I want is not for you to love me,";
        str3 = "更不是你恨我";
        str4 = "nor for you to hate me.";
        str5 = "都太麻烦";
        str6 = "They're both so much damn trouble.";
        str7 = "陆垚知马俐";
        MySubTitle subtitle4 = new MySubTitle(1, 8, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "咱们俩谈个恋爱吧  你知道怎么谈恋爱吗";
        str2 = "Why don't we go on a date? Do you know how to date?";
        str3 = "谈恋爱  逛街  吃饭  看电影";
        str4 = "A date? Shopping, having dinner and catching a movie?";
        str5 = "不是  是拉手  接吻  上床";
        str6 = "No, it's not. It's about holding hands, kissing and making love.";
        str7 = "奔爱";
        MySubTitle subtitle5 = new MySubTitle(1, 8, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "有时候";
        str2 = "Sometimes,";
        str3 = "拼命奔跑";
        str4 = "we run away in order to";
        str5 = "只是为了留在原地";
        str6 = "stay in the same place.";
        str7 = "谎言西西里";
        MySubTitle subtitle6 = new MySubTitle(1, 8, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "那个人样子好怪啊";
        str2 = "Do you think he is so weird?";
        str3 = "我也看到了";
        str4 = "yes, I think so,";
        str5 = "他好像条狗啊";
        str6 = "he looks like a dog so much.";
        str7 = "大话西游";
        MySubTitle subtitle7 = new MySubTitle(1, 8, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        str1 = "跟你商量个事行吗";
        str2 = "I need your help.";
        str3 = "干嘛那么客气啊";
        str4 = "My pleasure.";
        str5 = "救个急  跟我结婚";
        str6 = "Help me to cope with an emergency. Marry me.";
        str7 = "甲方乙方";
        MySubTitle subtitle8 = new MySubTitle(1, 8, 8, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle8);

        return list;
    }

    /**
     * 第九个字幕
     */
    private ArrayList<MySubTitle> getSubtitle9() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "当一个女生说";
        String str2 = "When a girl says";
        String str3 = "我没事  就是有事";
        String str4 = "\"nothing wrong\", something must be wrong.";
        String str5 = "没关系  就是有关系";
        String str6 = "\"I'm ok\" means \"I'm not ok\".";
        String str7 = "我的少女时代";
        MySubTitle subtitle = new MySubTitle(1, 9, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "当一个女生说  她再也不理你";
        str2 = "When a girl says \"I don't want to talk to you anymore\",";
        str3 = "不是真的讨厌你";
        str4 = "she doesn't really hate you,";
        str5 = "而是她很在乎你  非常非常在乎你";
        str6 = "instead she cares about you, very very much.";
        str7 = "我的少女时代";
        MySubTitle subtitle1 = new MySubTitle(1, 9, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        return list;
    }

    /**
     * 第十个字幕
     */
    private ArrayList<MySubTitle> getSubtitle10() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "看这阳光";
        String str2 = "Look at the sun,";
        String str3 = "它公平地照射在每个人的身上";
        String str4 = "it shines the same on every one of us.";
        String str5 = "这里面  每一粒尘埃都是那么的自在";
        String str6 = "In its light, every particle of dust is alive with significance.";
        String str7 = "恶棍天使";
        MySubTitle subtitle = new MySubTitle(1, 10, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        return list;
    }

    /**
     * 第十一个字幕
     */
    private ArrayList<MySubTitle> getSubtitle11() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "人永远不知道";
        String str2 = "We never know";
        String str3 = "谁哪次不经意的跟你说了再见之后";
        String str4 = "if we will meet someone again";
        String str5 = "就真的不会再见了";
        String str6 = "after saying farewells.";
        String str7 = "千与千寻";
        MySubTitle subtitle = new MySubTitle(1, 11, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "当陪你的人要下车时";
        str2 = "When a familiar acquaintance gets off the train,";
        str3 = "即使不舍也该心存感激";
        str4 = "we shall be grateful";
        str5 = "然后挥手道别";
        str6 = "and say farewell even if we are unwilling to part.";
        str7 = "千与千寻";
        MySubTitle subtitle1 = new MySubTitle(1, 11, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "我只能送你到这里了";
        str2 = "I have to say farewell here";
        str3 = "剩下的路你要自己走";
        str4 = "and can't be with you in the rest of the way.";
        str5 = "不要回头";
        str6 = "Please don't give up.";
        str7 = "千与千寻";
        MySubTitle subtitle2 = new MySubTitle(1, 11, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "其实离别  怎么会不伤感";
        str2 = "How could it not be sentimental to bid a farewell?";
        str3 = "只是人长大了";
        str4 = "Just we have grown up,";
        str5 = "总得开始习惯告别";
        str6 = "and have to adapt to say boodbye.";
        str7 = "七月与安生";
        MySubTitle subtitle3 = new MySubTitle(1, 11, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "跟人告别的时候吧  还是得用力一点";
        str2 = "Be sincere when bidding farewell to someone,";
        str3 = "因为你多说一句  说不定就是最后一句";
        str4 = "because the words you say may be the last words,";
        str5 = "多看一眼  弄不好就是最后一眼";
        str6 = "and the glance you give may be the last glance.";
        str7 = "后会无期";
        MySubTitle subtitle4 = new MySubTitle(1, 11, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "世界上";
        str2 = "There's no greater pain";
        str3 = "没有什么痛苦";
        str4 = "in this world";
        str5 = "比得过跟家人分开";
        str6 = "than being separated from family.";
        str7 = "捉妖记2";
        MySubTitle subtitle5 = new MySubTitle(1, 11, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        return list;
    }

    /**
     * 第十二个字幕
     */
    private ArrayList<MySubTitle> getSubtitle12() {
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String str1 = "这个城市虽然大";
        String str2 = "This is a big city,";
        String str3 = "你冲着它喊";
        String str4 = "but if you shout,";
        String str5 = "总是会有回声的";
        String str6 = "there will be an echo.";
        String str7 = "分手大师";
        MySubTitle subtitle = new MySubTitle(1, 12, 0, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle);

        str1 = "反正开心不开心";
        str2 = "Happy or not,";
        str3 = "都是活一天";
        str4 = "we still got to live on one day at a time,";
        str5 = "那就大摇大摆地活呗";
        str6 = "so just live life to its fullest, without a care in the world.";
        str7 = "滚蛋吧！肿瘤君";
        MySubTitle subtitle1 = new MySubTitle(1, 12, 1, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle1);

        str1 = "这短短的一生";
        str2 = "This short life ";
        str3 = "我们最终都会失去";
        str4 = "is doomed to be lost.";
        str5 = "你不妨大胆一些";
        str6 = "Why not be a little bit daring?";
        str7 = "大鱼海棠";
        MySubTitle subtitle2 = new MySubTitle(1, 12, 2, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle2);

        str1 = "前面好黑啊  什么都看不到";
        str2 = "It's so dark ahead and I can see nothing.";
        str3 = "也不是了";
        str4 = "Don't say so.";
        str5 = "天亮之后就很漂亮";
        str6 = "It will be gorgeous after dawn.";
        str7 = "喜剧之王";
        MySubTitle subtitle3 = new MySubTitle(1, 12, 3, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle3);

        str1 = "这就是生活  总有各种不如意";
        str2 = "This is life, full of ups and downs.";
        str3 = "但对于每个人来说";
        str4 = "But for everyone,";
        str5 = "眼前的一切  就是最好的安排";
        str6 = "what happens now is the best you could get.";
        str7 = "咱们结婚吧";
        MySubTitle subtitle4 = new MySubTitle(1, 12, 4, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle4);

        str1 = "我要的只是简单的";
        str2 = "What I want is to simply";
        str3 = "只是诚实的";
        str4 = "honestly";
        str5 = "好好享受平凡吧";
        str6 = "enjoy the mundane everyday.";
        str7 = "陆垚知马俐";
        MySubTitle subtitle5 = new MySubTitle(1, 12, 5, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle5);

        str1 = "如果额头终将刻上皱纹";
        str2 = "If forehead wrinkles are inevitable,";
        str3 = "你只能做到";
        str4 = "what you can do is";
        str5 = "不让皱纹刻在你的心上";
        str6 = "not to let the wrinkles be in your heart.";
        str7 = "中国合伙人";
        MySubTitle subtitle6 = new MySubTitle(1, 12, 6, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle6);

        str1 = "成功不是终点";
        str2 = "Success is not final.";
        str3 = "失败也非末日";
        str4 = "Failure is not fatal.";
        str5 = "最重要的是继续前进的勇气";
        str6 = "It is the courage to continue that counts.";
        str7 = "至暗时刻  温斯顿·丘吉尔";
        MySubTitle subtitle7 = new MySubTitle(1, 12, 7, str1, str2, str3, str4, str5, str6, str7);
        list.add(subtitle7);

        return list;
    }


}
