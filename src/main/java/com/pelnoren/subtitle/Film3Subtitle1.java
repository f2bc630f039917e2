/*
 * Serves a fixed, in-memory set of bilingual quote records grouped into twelve numbered catalogs,
 * where each record holds up to three Chinese lines, the matching English lines and a film title.
 * A caller passes a catalog number to getSubtitle, which uses a switch to pick one of twelve
 * private builders. Each builder allocates a new ArrayList, creates its MySubTitle objects from
 * string literals in a fixed order, appends them, and returns the list. No mutable state is shared
 * between calls: catalogNum is a static constant, category is final, and every call rebuilds its
 * records, so changes to a returned list never reach a later call. Numbers outside 1 through 12
 * produce null rather than an empty list.
 */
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
        // The field is final, so this constructor is the only place it can be assigned, and every
        // instance gets 1. The same value 1 is passed as the first constructor argument of every
        // MySubTitle built in this class, so the field and the records agree. The value is fixed
        // here, not taken from a parameter.
        category = 1;
    }

    /**
     * 获取字幕
     *
     * @param catalog 字幕种类
     * @return 该种类的所有字幕List，种类不存在时为null
     */
    public ArrayList<MySubTitle> getSubtitle(int catalog) {
        // Starts as null so that any number without a matching case passes through the switch
        // untouched and comes back as null. For example, getSubtitle(0), getSubtitle(13) and
        // getSubtitle(-5) all return null, so a caller must check for null before iterating. Valid
        // input runs from 1 up to catalogNum, which is 12.
        ArrayList<MySubTitle> list = null;
        // Each case calls exactly one builder and then breaks, so no case falls into the next.
        // Case k calls the builder whose name ends in k, and that builder passes k as the second
        // constructor argument of every record it creates. Adding a catalog means adding a case
        // here and a new builder, and raising catalogNum so that it still equals the highest case.
        switch (catalog) {
            case 1:
                // Each call runs the builder again and allocates new objects. Two calls with the
                // same number therefore return distinct lists with equal contents, so an identity
                // comparison between them is false. Editing one returned list has no effect on the
                // other.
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
            // The last reachable case is 12, which equals catalogNum. A value of 12 returns the
            // eight-record list from the final builder, while 13 reaches no case and leaves list
            // as null.
            case 12:
                list = getSubtitle12();
                break;

        }
        // There is no default branch, so the null set at the start is the only result for unknown
        // numbers. Every builder adds at least one record, so a valid number never produces an
        // empty list.
        return list;
    }

    /**
     * 第一个字幕
     */
    private ArrayList<MySubTitle> getSubtitle1() {
        // Builds catalog 1 as nine records with indices 0 through 8. Each block assigns the seven
        // strings, constructs a MySubTitle with catalog-kind 1, catalog 1 and the next index, and
        // appends it. List position therefore always equals the index argument: list.get(3) was
        // built with index 3.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        // The seven String locals are declared once and reassigned for each later record.
        // Reassigning a local after a constructor call does not alter the object already built,
        // because Java passes the references by value and String is immutable. Each record keeps
        // the text that was current when it was constructed.
        String chinese1 = "其实我挺欣赏你的";
        String english1 = "Actually I kinda like you.";
        String chinese2 = "男人又老又丑不要紧";
        String english2 = "Being old and ugly doesn't matter for a man.";
        String chinese3 = "最重要的是要有才华";
        String english3 = "The most important thing is to have talent.";
        String film = "夏洛特烦恼";
        // After the three integers, the arguments alternate Chinese and English line by line, then
        // end with the film title. All seven are Strings, so the compiler cannot catch a swapped
        // pair or a misplaced title. Keep the order chinese1, english1, chinese2, english2,
        // chinese3, english3, film when adding records.
        MySubTitle subtitle = new
                MySubTitle(1, 1, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "难道除了爱情  友谊  金钱";
        english1 = "Aside from love, friendship, and money,";
        chinese2 = "男女之间就没有更纯粹的东西了吗";
        english2 = "is there really no other, more pure, connection?";
        chinese3 = "除了这三样  好像就剩下激情了";
        english3 = "Aside from this three things, there is only sex.";
        film = "分手大师";
        // The number after subtitle in each local name equals its index argument. This makes a
        // skipped or repeated index easy to spot when editing. Only the list keeps a reference
        // once the method returns.
        MySubTitle subtitle1 = new MySubTitle(1, 1, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "打今儿起  咱俩各论各的";
        english1 = "From now on, our relationship must be clear,";
        chinese2 = "我管你叫哥";
        english2 = "I'll call you brother,";
        chinese3 = "你管我叫爸";
        english3 = "and you call me dad.";
        // This film title also appears at index 0. Titles may repeat within a catalog and across
        // catalogs, and nothing here removes duplicates by film or by text.
        film = "夏洛特烦恼";
        MySubTitle subtitle2 = new MySubTitle(1, 1, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "一个常年在丛林里生存的野兽";
        english1 = "For a beast that's lived in the jungle,";
        chinese2 = "脖子上的毛";
        english2 = "the hair on their neck";
        chinese3 = "永远是梗着的";
        english3 = "is always standing up.";
        film = "恶棍天使";
        MySubTitle subtitle3 = new MySubTitle(1, 1, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "土鳖才为了小三骗老婆呢";
        english1 = "Only fools lie to their wives for their mistresses.";
        chinese2 = "现在高手";
        english2 = "A real master will use his wife";
        chinese3 = "都是用老婆挡小四小五";
        english3 = "as an excuse to keep the mistress at bay.";
        film = "北京爱情故事";
        MySubTitle subtitle4 = new MySubTitle(1, 1, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "这你就不懂了吧";
        english1 = "You don't get it.";
        chinese2 = "对于女人来说";
        english2 = "For women,";
        chinese3 = "帅  就够了";
        english3 = "being handsome is enough.";
        film = "梦想合伙人";
        MySubTitle subtitle5= new MySubTitle(1, 1, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "像你这种无理的要求";
        english1 = "Facing up to your unreasonable needs,";
        chinese2 = "我只能回答你三个字";
        english2 = "I will just answer that,";
        chinese3 = "满足你";
        english3 = "I wanna please you!";
        film = "何以笙箫默";
        MySubTitle subtitle6= new MySubTitle(1, 1, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "所有女人都喜欢强悍的男人";
        english1 = "All girls like aggressive men.";
        chinese2 = "最后不行咱就得放大招";
        english2 = "If you want to close the deal,";
        chinese3 = "推倒咯  强吻";
        english3 = "pin her down for a passionate kiss!";
        film = "陆垚知马俐";
        MySubTitle subtitle7= new MySubTitle(1, 1, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "你不要喜欢我呀";
        english1 = "You'd better not like me!";
        chinese2 = "虽然我平易近人  天生丽质";
        english2 = "I know I'm approachable and beautiful,";
        chinese3 = "但是山鸡哪能配凤凰呢";
        english3 = "but how can a pheasant match a phoenix?";
        film = "东成西就";
        MySubTitle subtitle8= new MySubTitle(1, 1, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        // Index 8 is the last record appended, so the list this method returns has size 9.
        list.add(subtitle8);

        return list;
    }

    /**
     * 第二个字幕
     */
    private ArrayList<MySubTitle> getSubtitle2() {
        // Catalog 2 holds nine records with indices 0 through 8, built with the same assign,
        // construct and append pattern, and with 2 as the catalog argument.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "牵挂是爱最痛苦的部分";
        String english1 = "The hardest thing about love is caring.";
        // Within a Chinese literal, two spaces separate phrases, while the English lines use
        // commas and periods. The two sides of a pair need not break the text at the same points,
        // so an English line may cover part of a neighbouring Chinese line.
        String chinese2 = "我想  或许疼的时候";
        String english2 = "I guess, when we have to feel the pain,";
        String chinese3 = "才能感受到爱";
        String english3 = "we will know what is love.";
        String film = "山河故人";
        MySubTitle subtitle = new MySubTitle(1, 2, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "每个女人  一生中都有一次";
        english1 = "For every woman in her life, there will be a time,";
        chinese2 = "至少一次";
        english2 = "at least once,";
        chinese3 = "卑微地乞求她爱的人  不要离开";
        english3 = "when she begs the man she loves not to leave.";
        film = "梦想合伙人";
        MySubTitle subtitle1 = new MySubTitle(1, 2, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "可是我不是石头啊";
        english1 = "But I'm made of flesh, not stone.";
        chinese2 = "我会疼";
        english2 = "Does he know the pain";
        chinese3 = "难道他不知道吗";
        english3 = "he has caused me?";
        film = "撒娇女人最好命";
        // Each record is built only after all seven locals have been reassigned for it. If any of
        // these assignments is removed, the record silently carries the value left over from index
        // 1.
        MySubTitle subtitle2 = new MySubTitle(1, 2, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "风与风怎么打招呼呢";
        english1 = "How does the wind greet the wind?";
        chinese2 = "我想";
        english2 = "I think";
        chinese3 = "全是叹息吧";
        english3 = "they simply sigh.";
        film = "谎言西西里";
        MySubTitle subtitle3 = new MySubTitle(1, 2, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "也不能跑一辈子吧";
        english1 = "We can't keep running all the life.";
        chinese2 = "累了总得停下来";
        english2 = "It's necessary to stop if we feel tired.";
        chinese3 = "我们早该停下来了";
        english3 = "We should have stopped earlier.";
        film = "七月与安生";
        MySubTitle subtitle4 = new MySubTitle(1, 2, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "生活本就是一场悲剧";
        english1 = "Life is a tragedy rather than a comedy,";
        chinese2 = "拿来旁观却成了一部喜剧";
        english2 = "unless you can keep yourself as a bystander.";
        chinese3 = "只不过我们身在其中所以浑然不觉";
        english3 = "However, it is hard to get out of your mindset.";
        film = "喜剧之王";
        MySubTitle subtitle5 = new MySubTitle(1, 2, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "我的意中人是个盖世英雄";
        english1 = "My lover is a hero.";
        chinese2 = "有一天他会踩着七色云彩来娶我";
        english2 = "One day he'll come with a cloud and marry me.";
        chinese3 = "我猜中了前头  可是我猜不着这结局";
        english3 = "I've guessed the start but not the ending.";
        // This title recurs later in catalog 3 at index 9 and in catalog 8 at index 7. Records are
        // found by catalog and position, not by film.
        film = "大话西游";
        MySubTitle subtitle6 = new MySubTitle(1, 2, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "虽然他们谈笑如故";
        english1 = "Sure, they still laughed and joked,";
        chinese2 = "但是不难看出岁月";
        english2 = "but signs of loss and hardship";
        chinese3 = "对每个人的改变和难掩的失落";
        english3 = "and the passage of time were obvious.";
        film = "芳华";
        MySubTitle subtitle7 = new MySubTitle(1, 2, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "后来的我们";
        english1 = "Afterwards,";
        chinese2 = "什么都有了";
        english2 = "we both got everything we wanted,";
        chinese3 = "却没有了我们";
        english3 = "but we were not together any more.";
        film = "后来的我们";
        MySubTitle subtitle8 = new MySubTitle(1, 2, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        // The final index is 8, so callers receive a nine-element list.
        return list;
    }

    /**
     * 第三个字幕
     */
    private ArrayList<MySubTitle> getSubtitle3() {
        // Catalog 3 is the largest catalog: fifteen records with indices 0 through 14, so the
        // returned list has size 15. Its entries follow the same pattern, and list position equals
        // the index argument throughout.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "他也许不会带我去坐游艇  吃法餐";
        String english1 = "He might not have French cuisine in the yacht with me,";
        String chinese2 = "但是他可以每天早晨  都为我跑几条街";
        String english2 = "but every morning he would walk for blocks";
        String chinese3 = "去买我最爱吃的豆浆油条";
        String english3 = "just to buy me my favourite soybean milk and youtiao.";
        String film = "北京遇上西雅图";
        MySubTitle subtitle = new MySubTitle(1, 3, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "钱多钱少的不重要";
        english1 = "It is not the wealth that matters,";
        chinese2 = "重要的是";
        // A line may be a single short word. Every one of the six lines in this catalog is a
        // non-empty string, unlike the blank third pairs used at the end of catalogs 5 and 6.
        english2 = "but";
        chinese3 = "找一个知冷知热疼你的好男人";
        english3 = "the right man who would take good and thorough care of you.";
        film = "北京遇上西雅图";
        MySubTitle subtitle1 = new MySubTitle(1, 3, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "爱情不过就是荷尔蒙失调";
        english1 = "Love is just a hormonal imbalance.";
        chinese2 = "跟感冒一样  因此失恋是常态";
        english2 = "Breakups are like the most common flu.";
        chinese3 = "你完全不必在意";
        english3 = "Don't worry about it.";
        film = "北京遇上西雅图之不二情书";
        // A film title may be long and may share a prefix with another title, as with the one used
        // at index 0. The code compares nothing, so such titles are simply separate strings.
        MySubTitle subtitle2 = new MySubTitle(1, 3, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "那个晚上";
        english1 = "On that night,";
        chinese2 = "我向流星许愿";
        english2 = "I made a wish upon a shooting star.";
        chinese3 = "希望她的愿望里  也有我";
        english3 = "I wish I was also in her wish.";
        film = "我的少女时代";
        MySubTitle subtitle3 = new MySubTitle(1, 3, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "后来才明白";
        english1 = "Later I realized,";
        chinese2 = "如果你真的喜欢一个人";
        english2 = "if you really like someone,";
        chinese3 = "是不知不觉的";
        english3 = "you might not even notice it.";
        film = "我的少女时代";
        MySubTitle subtitle4 = new MySubTitle(1, 3, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "我可以不用环游世界";
        english1 = "I can live without traveling around the world,";
        chinese2 = "但我不能没有你";
        english2 = "but I can't live without you.";
        chinese3 = "因为我人生中最美的风景  是你";
        english3 = "Because the most beautiful scenery I want for my life is you.";
        film = "杜拉拉追婚记";
        MySubTitle subtitle5 = new MySubTitle(1, 3, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "我喜欢她是因为";
        english1 = "I like her because";
        chinese2 = "喜欢  就是喜欢";
        english2 = "liking is just liking.";
        chinese3 = "我觉得她好  她什么都好";
        english3 = "I think she is nice, in all aspects.";
        film = "春娇与志明";
        MySubTitle subtitle6 = new MySubTitle(1, 3, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "男人去健身房把肩膀练壮";
        english1 = "I guess men work out at the gym";
        chinese2 = "就是为了有一天";
        english2 = "so that one day we can give girls like her";
        chinese3 = "给这样一个女孩靠吧";
        english3 = "a shoulder to lean on.";
        film = "撒娇女人最好命";
        MySubTitle subtitle7 = new MySubTitle(1, 3, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "我以前是不是对你太凶了";
        english1 = "I was too harsh on you before.";
        chinese2 = "没关系  我就喜欢你凶";
        english2 = "Never mind, I like you when you're harsh.";
        chinese3 = "哼  你果然觉得我凶";
        english3 = "Humph! So you do think I am harsh!";
        film = "万万没想到";
        MySubTitle subtitle8 = new MySubTitle(1, 3, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        chinese1 = "曾经有一份真诚的爱情放在我面前";
        english1 = "I have had a sincere love before,";
        chinese2 = "我没有珍惜";
        english2 = "but I didn't cherish it.";
        chinese3 = "等我失去的时候  我才后悔莫及";
        english3 = "It was too late to regret when I lost it.";
        film = "大话西游";
        // Indices count up by one with no gaps. A new record inserted in the middle would need
        // every following index argument renumbered to keep position and index equal.
        MySubTitle subtitle9 = new MySubTitle(1, 3, 9, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle9);

        chinese1 = "也许你会因为失去多年的男友而难过";
        english1 = "You may be sad for losing a long-time boyfriend,";
        chinese2 = "但是在下一刻";
        english2 = "but in the next time,";
        chinese3 = "你就有可能遇见你的真命天子";
        english3 = "you may also meet your Mr. Right.";
        film = "杜拉拉追婚记";
        MySubTitle subtitle10 = new MySubTitle(1, 3, 10, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle10);

        chinese1 = "只要你回来";
        english1 = "If you come back,";
        chinese2 = "我以后再也不跟你发脾气了";
        english2 = "I won't lost my temper again.";
        chinese3 = "我改";
        english3 = "I'll change.";
        film = "谎言西西里";
        MySubTitle subtitle11 = new MySubTitle(1, 3, 11, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle11);

        chinese1 = "我要  你在我身旁";
        english1 = "I want you stay with me,";
        chinese2 = "我要  你为我梳妆";
        english2 = "and I want you dress up for me.";
        chinese3 = "这夜的风儿吹  吹得心痒痒";
        english3 = "The wind in the night blew my lonely heart.";
        film = "驴得水";
        MySubTitle subtitle12 = new MySubTitle(1, 3, 12, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle12);

        chinese1 = "我认为最深沉的爱";
        english1 = "The deepest love I think,";
        chinese2 = "莫过于你离开以后";
        english2 = "later than apart,";
        chinese3 = "我活成了你的样子";
        english3 = "I will live as you like.";
        film = "这个杀手不太冷";
        MySubTitle subtitle13 = new MySubTitle(1, 3, 13, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle13);

        chinese1 = "你眼睛好美";
        english1 = "Your eyes are beautiful.";
        chinese2 = "我想搬到里面去";
        english2 = "I want to move inside";
        chinese3 = "一直住下去";
        english3 = "and stay here all the time.";
        film = "21克拉";
        MySubTitle subtitle14 = new MySubTitle(1, 3, 14, chinese1, english1, chinese2, english2, chinese3, english3, film);
        // Index 14 closes catalog 3. A new record should use index 15 and be appended after this
        // add to keep list position and index equal.
        list.add(subtitle14);

        return list;
    }

    /**
     * 第四个字幕
     */
    private ArrayList<MySubTitle> getSubtitle4() {
        // Catalog 4 has eleven records with indices 0 through 10, all with three filled line
        // pairs. Every constructor call in this method passes 4 as the catalog, matching case 4 in
        // getSubtitle.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "当最后一片黄叶落下的时候";
        String english1 = "When the last leaf falls,";
        String chinese2 = "你会看到";
        String english2 = "the scenery";
        String chinese3 = "另一片风景";
        String english3 = "changes.";
        String film = "谎言西西里";
        MySubTitle subtitle = new MySubTitle(1, 4, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "生命是一场旅程";
        english1 = "Life is like a travel.";
        chinese2 = "我们等了多少个轮回";
        english2 = "We have waited for so many cycles,";
        chinese3 = "才有机会去享受这一次旅程";
        english3 = "before getting a chance to enjoy this travel.";
        film = "大鱼海棠";
        MySubTitle subtitle1 = new MySubTitle(1, 4, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "十年太长  什么都有可能会变";
        english1 = "A decade is too long that everything will change.";
        chinese2 = "一辈子太短";
        english2 = "However, a lifetime is too short";
        chinese3 = "一件事也有可能做不完";
        english3 = "to finish just one thing.";
        film = "摆渡人";
        MySubTitle subtitle2 = new MySubTitle(1, 4, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "你是我最好的朋友";
        english1 = "You are my best friend.";
        chinese2 = "我恨过你";
        english2 = "I have hated you,";
        chinese3 = "但我也只有你";
        english3 = "but I only have you.";
        film = "七月与安生";
        MySubTitle subtitle3 = new MySubTitle(1, 4, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "我劝你还是脚踏实地的做人吧";
        english1 = "You should go step by step";
        chinese2 = "还学人家讲理想";
        english2 = "and forget your dreams.";
        chinese3 = "做人如果没有梦想  跟咸鱼有何分别";
        // Long lines are stored as single literals with no wrapping or length limit. The English
        // text of a pair can be far longer than its Chinese counterpart.
        english3 = "If without a dream, what is the difference from salted fish?";
        film = "少林足球";
        MySubTitle subtitle4 = new MySubTitle(1, 4, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "请抬起你的头";
        english1 = "Lift up your head,";
        chinese2 = "我的公主";
        english2 = "princess,";
        chinese3 = "不然皇冠会掉下来的";
        english3 = "if not, the crown falls.";
        film = "罗马假日";
        MySubTitle subtitle5 = new MySubTitle(1, 4, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "没有物质的爱情只是一盘沙";
        english1 = "Love without materialism is just a pile of sand.";
        chinese2 = "都不用风吹";
        english2 = "Even without the flowing wind,";
        chinese3 = "走两步路就散了";
        english3 = "it will spill after a couple of steps.";
        film = "小时代";
        MySubTitle subtitle6 = new MySubTitle(1, 4, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "不上班行不行啊";
        english1 = "Would you stop filling up your time with work?";
        chinese2 = "不上班你养我啊";
        english2 = "I'm happy with your suggestion if you nurture me.";
        chinese3 = "我养你啊";
        english3 = "I will.";
        film = "喜剧之王";
        MySubTitle subtitle7 = new MySubTitle(1, 4, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "这世上只有一种成功";
        english1 = "There is only one success,";
        chinese2 = "就是能够用自己喜欢的方式";
        english2 = "to be able to spend your life";
        chinese3 = "度过自己的一生";
        english3 = "in your own favorite way.";
        film = "头文字D";
        MySubTitle subtitle8 = new MySubTitle(1, 4, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        chinese1 = "一个始终不被善待的人";
        english1 = "Only someone who had never been treated well";
        chinese2 = "最能识别善良";
        english2 = "can recognize";
        chinese3 = "也最能珍惜善良";
        english3 = "and treasure kindness.";
        film = "芳华";
        MySubTitle subtitle9 = new MySubTitle(1, 4, 9, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle9);

        chinese1 = "茅盾说";
        // A person's name may appear inside the text lines as well as in the film field. The two
        // are independent strings, and nothing links them.
        english1 = "Mao Dun said,";
        chinese2 = "我从来不梦想";
        english2 = "I never have dreams,";
        chinese3 = "我只是在努力认识现实";
        english3 = "and I'm just trying to cognize the reality.";
        film = "我是路人甲";
        MySubTitle subtitle10 = new MySubTitle(1, 4, 10, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle10);

        // Index 10 is the final record, so the returned list has size 11.
        return list;
    }

    /**
     * 第五个字幕
     */
    private ArrayList<MySubTitle> getSubtitle5() {
        // Catalog 5 builds ten records with indices 0 through 9. The first nine fill all three
        // line pairs, and the last fills only the first two and is then given a type through
        // setType.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "告诉你一个秘密作为礼物";
        String english1 = "Let me make you a present of a secret.";
        String chinese2 = "只有用心去看  才能看得真切";
        String english2 = "It is only with the heart that one can see rightly.";
        String chinese3 = "重要的东西是肉眼看不见的";
        String english3 = "What is essential is invisible to the eyes.";
        String film = "小王子";
        MySubTitle subtitle = new MySubTitle(1, 5, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "女人之间的友谊是通过两种途径建立的";
        english1 = "Women's friendship is made by two ways,";
        chinese2 = "第一交换彼此的秘密";
        english2 = "first, exchanging each other's secrets,";
        chinese3 = "第二找到共同的敌人";
        english3 = "second, finding a common enemy.";
        film = "梦想合伙人";
        MySubTitle subtitle1 = new MySubTitle(1, 5, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "你知道那些小孩";
        english1 = "Do you know";
        chinese2 = "为什么总喜欢玩躲猫猫";
        english2 = "why kids like playing hide-and-seek?";
        chinese3 = "就是为了让别人找到";
        english3 = "Because they want to be found.";
        film = "撒娇女人最好命";
        MySubTitle subtitle2 = new MySubTitle(1, 5, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "人就是很奇怪";
        english1 = "People are weird.";
        chinese2 = "不喜欢别人骗自己";
        english2 = "We don't like to be lied to,";
        chinese3 = "却喜欢自己骗自己";
        english3 = "but we love to lie to ourselves.";
        film = "万万没想到";
        MySubTitle subtitle3 = new MySubTitle(1, 5, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "最后免费告诉你一个真理";
        english1 = "My last piece of advice to you:";
        chinese2 = "一夜滚床单的热闹";
        english2 = "giving into a night of passion";
        chinese3 = "可能换来一夜滚钉板的惨叫";
        english3 = "might leave you traumatized for life.";
        // This film title is reused from catalog 3 and returns again in catalog 6. Each use is a
        // separate literal, so changing one does not change the others.
        film = "北京遇上西雅图之不二情书";
        MySubTitle subtitle4 = new MySubTitle(1, 5, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "生人可以变成熟人";
        english1 = "Strangers can become friends,";
        chinese2 = "但是熟人如果变成了生人";
        english2 = "but once friends become strangers,";
        chinese3 = "会比生人还生分";
        english3 = "they are more estranged than strangers.";
        film = "陆垚知马俐";
        MySubTitle subtitle5 = new MySubTitle(1, 5, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "狗跟人一样";
        english1 = "Like people,";
        chinese2 = "就算迷路了";
        english2 = "when dogs lost, they will do their best";
        chinese3 = "也是会想尽办法找到路回家";
        english3 = "to find their way home.";
        film = "谎言西西里";
        MySubTitle subtitle6 = new MySubTitle(1, 5, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "真正聪明的人";
        english1 = "Really smart people";
        chinese2 = "根本不会让别人觉得自己聪明的";
        english2 = "will never let others realize the intelligence of them.";
        chinese3 = "你就是太笨了";
        english3 = "It's so stupid of you.";
        film = "七月与安生";
        MySubTitle subtitle7 = new MySubTitle(1, 5, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "当你凝望深渊的时候";
        english1 = "When you stare at the abyss,";
        chinese2 = "深渊也在凝望你";
        english2 = "the abyss stares back at you.";
        chinese3 = "所以  看可以  别看太久";
        english3 = "So, you can look, but not for too long.";
        film = "唐人街探案2";
        MySubTitle subtitle8 = new MySubTitle(1, 5, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        chinese1 = "你要是不走进阳光";
        english1 = "If you don't walk into sunshine,";
        chinese2 = "就会被黑暗给吞噬";
        english2 = "you will be swallowed by darkness.";
        // The third Chinese and English lines are set to empty strings rather than skipped.
        // Because the locals are reused, leaving out these two assignments would carry index 8's
        // third lines into this record.
        chinese3 = "";
        english3 = "";
        film = "心理罪";
        MySubTitle subtitle9 = new MySubTitle(1, 5, 9, chinese1, english1, chinese2, english2, chinese3, english3, film);
        // setType(2) is called on exactly three records in this class: this one and indices 11 and
        // 12 of catalog 6. Those are exactly the records whose third pair is empty. The call
        // happens after construction and before the append, and records built without it keep
        // whatever type the constructor gives them.
        subtitle9.setType(2);
        list.add(subtitle9);

        // Returns ten records, of which only index 9 has had setType called on it.
        return list;
    }

    /**
     * 第六个字幕
     */
    private ArrayList<MySubTitle> getSubtitle6() {
        // Catalog 6 has thirteen records with indices 0 through 12. The last two fill only two
        // line pairs and are given type 2, in the same way as catalog 5's last record.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "这世界怎么了";
        String english1 = "What is wrong with the world?";
        String chinese2 = "谁能告诉我";
        String english2 = "Who can tell me";
        String chinese3 = "这个世界怎么了";
        String english3 = "what is wrong with this world?";
        String film = "分手大师";
        MySubTitle subtitle = new MySubTitle(1, 6, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "看见女孩从好车上下来就管人家叫傍款";
        english1 = "You like to call a girl getting out of a luxury car a gold-digger.";
        chinese2 = "你那是嫉妒";
        english2 = "You are jealous!";
        chinese3 = "那是对中国优秀女青年的侮辱";
        english3 = "You insult the finest young ladies of China!";
        // Each record carries its own film literal. Adjacent records often switch titles, so a
        // title must be set in every block and never assumed from the one before.
        film = "十二公民";
        MySubTitle subtitle1 = new MySubTitle(1, 6, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "生活是否永远艰辛";
        english1 = "Is life always this hard?";
        chinese2 = "还是仅仅童年才如此";
        english2 = "Or is it just when you're a kid?";
        chinese3 = "总是如此";
        english3 = "Always like this.";
        film = "这个杀手不太冷";
        MySubTitle subtitle2 = new MySubTitle(1, 6, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "除了你自己";
        english1 = "No one else";
        chinese2 = "谁会在意";
        english2 = "care about what you want,";
        chinese3 = "你究竟想要的是什么";
        english3 = "except youself.";
        film = "杜拉拉追婚记";
        MySubTitle subtitle3 = new MySubTitle(1, 6, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "就是不信任  又怎么样";
        english1 = "I don't believe in it. So what?";
        chinese2 = "人生而孤独";
        english2 = "The truth is";
        chinese3 = "这就是世界";
        english3 = "we are all alone in the world.";
        film = "北京遇上西雅图之不二情书";
        MySubTitle subtitle4 = new MySubTitle(1, 6, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "毫无保留地把心放出去";
        english1 = "If you give your heart away,";
        chinese2 = "就害怕有一天";
        english2 = "you risk being abandoned,";
        chinese3 = "得自己一个人疗伤";
        english3 = "left alone to heal.";
        film = "北京遇上西雅图之不二情书";
        MySubTitle subtitle5 = new MySubTitle(1, 6, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "你可知马里亚纳海沟";
        english1 = "You know Mariana Trench,";
        chinese2 = "世界上最深的地方";
        english2 = "the deepest part of the world's oceans.";
        chinese3 = "比人心还要深吗  不如";
        // This English literal holds two speakers' lines in one string, each led by a hyphen,
        // while the Chinese side only separates them with two spaces. The field takes them as
        // plain text.
        english3 = "-Does it deeper than people's heart? -Not yet.";
        film = "奔爱";
        MySubTitle subtitle6 = new MySubTitle(1, 6, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "可能是因为你走了";
        english1 = "Just because of your leaving,";
        chinese2 = "我的生活变得很平淡";
        english2 = "my life became ordinary.";
        chinese3 = "一眼就可以看到一生";
        english3 = "I can foresee almost all my lifetime.";
        film = "七月与安生";
        MySubTitle subtitle7 = new MySubTitle(1, 6, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "算了吧";
        english1 = "Come on,";
        chinese2 = "从小听了很多大道理";
        english2 = "As many as lessons I have heard,";
        chinese3 = "可依旧过不好我的生活";
        english3 = "I can't live like the lessons show me.";
        film = "后会无期";
        MySubTitle subtitle8 = new MySubTitle(1, 6, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        chinese1 = "人家都以为你在外面混得风生水起";
        english1 = "They all think I have a successful career.";
        chinese2 = "其实  牙掉了  咽肚里";
        english2 = "But I have to bear my own cross";
        chinese3 = "苦只有自己知道";
        english3 = "and nobody knows my bitterness.";
        film = "唐人街探案";
        MySubTitle subtitle9 = new MySubTitle(1, 6, 9, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle9);

        chinese1 = "缘为冰  我把它抱在怀里";
        english1 = "The fortune was like the ice and I wanna enbrace it.";
        chinese2 = "冰化了";
        english2 = "I didn't find it had gone";
        chinese3 = "才发现缘分也没了";
        english3 = "util the ice melted.";
        film = "摆渡人";
        MySubTitle subtitle10 = new MySubTitle(1, 6, 10, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle10);

        chinese1 = "一辈子那么长";
        english1 = "Life is so long,";
        chinese2 = "谁没爱上过几个人渣";
        english2 = "Who never fell in love with some bastards?";
        // Blanking both third-line locals matters here. Index 10 just filled them, and the reused
        // variables would otherwise carry that text into this record.
        chinese3 = "";
        english3 = "";
        film = "春娇与志明";
        MySubTitle subtitle11 = new MySubTitle(1, 6, 11, chinese1, english1, chinese2, english2, chinese3, english3, film);
        // setType(2) marks this two-pair record, in step with the empty third pair set just above.
        // A new record with an empty third pair should get the same call to stay consistent with
        // the others in this class.
        subtitle11.setType(2);
        list.add(subtitle11);

        chinese1 = "我为你做过什么";
        english1 = "What have I done for you?";
        chinese2 = "你永远都不会知道";
        english2 = "You will never know.";
        // The locals are already empty after index 11, yet they are assigned again. Without these
        // two lines this record would still get empty strings, but its content would then depend
        // on the block before it. Reordering or editing that block could then change this one too.
        chinese3 = "";
        english3 = "";
        film = "幕后玩家";
        MySubTitle subtitle12 = new MySubTitle(1, 6, 12, chinese1, english1, chinese2, english2, chinese3, english3, film);
        // The second setType(2) in this catalog, again placed between construction and append, so
        // the last two records of catalog 6 share this type.
        subtitle12.setType(2);
        list.add(subtitle12);

        // Returns thirteen records, of which indices 11 and 12 have empty third lines and type 2.
        return list;
    }

    /**
     * 第七个字幕
     */
    private ArrayList<MySubTitle> getSubtitle7() {
        // Catalog 7 has nine records with indices 0 through 8, all with three filled line pairs
        // and no setType calls.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "一次就好";
        String english1 = "Just once,";
        String chinese2 = "我陪你去看天荒地老";
        String english2 = "let me be with you forever,";
        String chinese3 = "在阳光灿烂的日子里开怀大笑";
        String english3 = "laughing in the bright sunshine.";
        String film = "夏洛特烦恼";
        MySubTitle subtitle = new MySubTitle(1, 7, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "地球为什么是圆的";
        english1 = "Why is the earth round?";
        chinese2 = "是为让走失的恋人";
        english2 = "It's in order to help lost lovers";
        chinese3 = "再重逢";
        english3 = "encounter again.";
        film = "何以笙箫默";
        MySubTitle subtitle1 = new MySubTitle(1, 7, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "你可以什么都不想";
        english1 = "You may not think about anything,";
        chinese2 = "享受着夜晚的凉风";
        english2 = "but just enjoy the cool of the night,";
        chinese3 = "然后和喜欢的人在一起";
        english3 = "then stay together with the one you love.";
        film = "咱们结婚吧";
        MySubTitle subtitle2 = new MySubTitle(1, 7, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "我的故事很长";
        english1 = "I have long stories.";
        chinese2 = "你愿听";
        english2 = "If you want to listen,";
        chinese3 = "我愿讲";
        english3 = "I'm happy to tell you.";
        film = "万万没想到";
        MySubTitle subtitle3 = new MySubTitle(1, 7, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "我的确有个故事";
        english1 = "I do have a story,";
        chinese2 = "可是我不想在冬天说这个";
        english2 = "but I don't think I want to talk about it in winter.";
        chinese3 = "那我春天再问";
        english3 = "Well, I'll ask in spring then.";
        film = "奔爱";
        MySubTitle subtitle4 = new MySubTitle(1, 7, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "只一刻";
        english1 = "For a while,";
        chinese2 = "你不能属于我吗";
        english2 = "can't you be mine?";
        chinese3 = "就像那时我抱着你吗";
        english3 = "Just like the time I held you in my arms?";
        film = "谎言西西里";
        MySubTitle subtitle5 = new MySubTitle(1, 7, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "因为我听说";
        english1 = "Because I have heard that,";
        chinese2 = "如果我踩着一个人的影子";
        english2 = "if I follow the shadow of someone,";
        chinese3 = "这个人就不会走远了";
        english3 = "this person will never go far away.";
        film = "七月与安生";
        MySubTitle subtitle6 = new MySubTitle(1, 7, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "爱一个人  攀一座山  追一个梦";
        // One line may hold several clauses. The Chinese side separates them with double spaces
        // and the English side with commas, so the number of clauses per line is not limited.
        english1 = "Love a person, climb a mountain, and pursue a dream.";
        chinese2 = "是的";
        english2 = "Yes!";
        chinese3 = "不妨大胆一些";
        english3 = "You should be more courageous.";
        film = "大鱼海棠";
        MySubTitle subtitle7 = new MySubTitle(1, 7, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "如何让瞬间定格到永远";
        english1 = "How does a moment last forever?";
        chinese2 = "如何让一个故事永流传";
        english2 = "How can a story nerver die?";
        chinese3 = "那就是爱  我们不会忘";
        english3 = "It is love we must hold onto.";
        film = "美女与野兽";
        MySubTitle subtitle8 = new MySubTitle(1, 7, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        // Index 8 is last, giving a nine-element list.
        return list;
    }

    /**
     * 第八个字幕
     */
    private ArrayList<MySubTitle> getSubtitle8() {
        // Catalog 8 has nine records with indices 0 through 8. Indices 0 and 1 share one film
        // title, and so do indices 2 and 3.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "他用了我的叉子";
        String english1 = "This man used my fork,";
        String chinese2 = "又不道歉";
        String english2 = "and he did not even say sorry.";
        String chinese3 = "怎么可以这样";
        String english3 = "Do you think that's right?";
        String film = "晚秋";
        MySubTitle subtitle = new MySubTitle(1, 8, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "奇怪的人吧";
        english1 = "People are strange.";
        chinese2 = "不管怎样  我觉得那些人蛮好的";
        english2 = "Sometimes, strange people are good.";
        chinese3 = "我挺喜欢那些奇怪的人";
        english3 = "I don't know why, but I like strange people.";
        film = "晚秋";
        MySubTitle subtitle1 = new MySubTitle(1, 8, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "有些我们曾经认为根本没有的";
        english1 = "There were somethings we thought didn't exist,";
        chinese2 = "后来发现";
        english2 = "but we come to discover";
        chinese3 = "它确确实实存在";
        english3 = "they are actually real.";
        film = "北京爱情故事";
        // Indices 2 and 3 carry the same film and mirrored wording. Their order in the list comes
        // only from the order of these add calls, so moving one block would reorder them.
        MySubTitle subtitle2 = new MySubTitle(1, 8, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "有一些我们深信不疑的";
        english1 = "There were somethings we firmly believed in,";
        chinese2 = "后来却明白";
        english2 = "after some time we find out";
        chinese3 = "根本就没有";
        english3 = "they never exist at all.";
        film = "北京爱情故事";
        MySubTitle subtitle3 = new MySubTitle(1, 8, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "我要的不是你爱我";
        english1 = "What I want is not for you to love me,";
        chinese2 = "更不是你恨我";
        english2 = "nor for you to hate me.";
        chinese3 = "都太麻烦";
        english3 = "They're both so much damn trouble.";
        film = "陆垚知马俐";
        MySubTitle subtitle4 = new MySubTitle(1, 8, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "咱们俩谈个恋爱吧  你知道怎么谈恋爱吗";
        english1 = "Why don't we go on a date? Do you know how to date?";
        chinese2 = "谈恋爱  逛街  吃饭  看电影";
        english2 = "A date? Shopping, having dinner and catching a movie?";
        chinese3 = "不是  是拉手  接吻  上床";
        // English lines can be much longer than the Chinese they accompany, and no length check is
        // applied to any argument.
        english3 = "No, it's not. It's about holding hands, kissing and making love.";
        film = "奔爱";
        MySubTitle subtitle5 = new MySubTitle(1, 8, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "有时候";
        english1 = "Sometimes,";
        chinese2 = "拼命奔跑";
        english2 = "we run away in order to";
        chinese3 = "只是为了留在原地";
        english3 = "stay in the same place.";
        film = "谎言西西里";
        MySubTitle subtitle6 = new MySubTitle(1, 8, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "那个人样子好怪啊";
        english1 = "Do you think he is so weird?";
        chinese2 = "我也看到了";
        english2 = "yes, I think so,";
        chinese3 = "他好像条狗啊";
        english3 = "he looks like a dog so much.";
        film = "大话西游";
        MySubTitle subtitle7 = new MySubTitle(1, 8, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        chinese1 = "跟你商量个事行吗";
        english1 = "I need your help.";
        chinese2 = "干嘛那么客气啊";
        english2 = "My pleasure.";
        chinese3 = "救个急  跟我结婚";
        english3 = "Help me to cope with an emergency. Marry me.";
        film = "甲方乙方";
        MySubTitle subtitle8 = new MySubTitle(1, 8, 8, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle8);

        // Returns nine records for catalog 8.
        return list;
    }

    /**
     * 第九个字幕
     */
    private ArrayList<MySubTitle> getSubtitle9() {
        // Catalog 9 is small: two records with indices 0 and 1, both with the same film title.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "当一个女生说";
        String english1 = "When a girl says";
        String chinese2 = "我没事  就是有事";
        // Backslash escapes place literal double-quote characters in the English text. Without the
        // escapes the literal would end early and the file would not compile.
        String english2 = "\"nothing wrong\", something must be wrong.";
        String chinese3 = "没关系  就是有关系";
        String english3 = "\"I'm ok\" means \"I'm not ok\".";
        String film = "我的少女时代";
        MySubTitle subtitle = new MySubTitle(1, 9, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "当一个女生说  她再也不理你";
        english1 = "When a girl says \"I don't want to talk to you anymore\",";
        chinese2 = "不是真的讨厌你";
        english2 = "she doesn't really hate you,";
        chinese3 = "而是她很在乎你  非常非常在乎你";
        english3 = "instead she cares about you, very very much.";
        film = "我的少女时代";
        MySubTitle subtitle1 = new MySubTitle(1, 9, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        // Returns a two-element list, the second smallest of the twelve catalogs.
        return list;
    }

    /**
     * 第十个字幕
     */
    private ArrayList<MySubTitle> getSubtitle10() {
        // Catalog 10 holds a single record with index 0, so its list has size 1 rather than being
        // empty. All twelve builders add at least one record, so an empty list never comes back.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "看这阳光";
        String english1 = "Look at the sun,";
        String chinese2 = "它公平地照射在每个人的身上";
        String english2 = "it shines the same on every one of us.";
        String chinese3 = "这里面  每一粒尘埃都是那么的自在";
        String english3 = "In its light, every particle of dust is alive with significance.";
        String film = "恶棍天使";
        MySubTitle subtitle = new MySubTitle(1, 10, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        // Returns the one-record list, which is the smallest catalog.
        return list;
    }

    /**
     * 第十一个字幕
     */
    private ArrayList<MySubTitle> getSubtitle11() {
        // Catalog 11 has six records with indices 0 through 5, and the first three share one film
        // title.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "人永远不知道";
        String english1 = "We never know";
        String chinese2 = "谁哪次不经意的跟你说了再见之后";
        String english2 = "if we will meet someone again";
        String chinese3 = "就真的不会再见了";
        String english3 = "after saying farewells.";
        String film = "千与千寻";
        MySubTitle subtitle = new MySubTitle(1, 11, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "当陪你的人要下车时";
        english1 = "When a familiar acquaintance gets off the train,";
        chinese2 = "即使不舍也该心存感激";
        english2 = "we shall be grateful";
        chinese3 = "然后挥手道别";
        english3 = "and say farewell even if we are unwilling to part.";
        film = "千与千寻";
        MySubTitle subtitle1 = new MySubTitle(1, 11, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "我只能送你到这里了";
        english1 = "I have to say farewell here";
        chinese2 = "剩下的路你要自己走";
        english2 = "and can't be with you in the rest of the way.";
        chinese3 = "不要回头";
        // The English line here does not follow the Chinese line word for word. The code stores
        // each line exactly as written and does not check that the two languages match.
        english3 = "Please don't give up.";
        film = "千与千寻";
        MySubTitle subtitle2 = new MySubTitle(1, 11, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "其实离别  怎么会不伤感";
        english1 = "How could it not be sentimental to bid a farewell?";
        chinese2 = "只是人长大了";
        english2 = "Just we have grown up,";
        chinese3 = "总得开始习惯告别";
        english3 = "and have to adapt to say boodbye.";
        film = "七月与安生";
        MySubTitle subtitle3 = new MySubTitle(1, 11, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "跟人告别的时候吧  还是得用力一点";
        english1 = "Be sincere when bidding farewell to someone,";
        chinese2 = "因为你多说一句  说不定就是最后一句";
        english2 = "because the words you say may be the last words,";
        chinese3 = "多看一眼  弄不好就是最后一眼";
        english3 = "and the glance you give may be the last glance.";
        film = "后会无期";
        MySubTitle subtitle4 = new MySubTitle(1, 11, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "世界上";
        english1 = "There's no greater pain";
        chinese2 = "没有什么痛苦";
        english2 = "in this world";
        chinese3 = "比得过跟家人分开";
        english3 = "than being separated from family.";
        film = "捉妖记2";
        MySubTitle subtitle5 = new MySubTitle(1, 11, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        // Index 5 is last, so the returned list has size 6.
        return list;
    }

    /**
     * 第十二个字幕
     */
    private ArrayList<MySubTitle> getSubtitle12() {
        // Catalog 12 has eight records with indices 0 through 7. It is the highest catalog
        // reachable from getSubtitle, matching catalogNum.
        ArrayList<MySubTitle> list = new ArrayList<MySubTitle>();
        String chinese1 = "这个城市虽然大";
        String english1 = "This is a big city,";
        String chinese2 = "你冲着它喊";
        String english2 = "but if you shout,";
        String chinese3 = "总是会有回声的";
        String english3 = "there will be an echo.";
        String film = "分手大师";
        MySubTitle subtitle = new MySubTitle(1, 12, 0, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle);

        chinese1 = "反正开心不开心";
        english1 = "Happy or not,";
        chinese2 = "都是活一天";
        english2 = "we still got to live on one day at a time,";
        chinese3 = "那就大摇大摆地活呗";
        english3 = "so just live life to its fullest, without a care in the world.";
        // Film titles may contain full-width punctuation, and they are passed to the constructor
        // unchanged.
        film = "滚蛋吧！肿瘤君";
        MySubTitle subtitle1 = new MySubTitle(1, 12, 1, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle1);

        chinese1 = "这短短的一生";
        english1 = "This short life ";
        chinese2 = "我们最终都会失去";
        english2 = "is doomed to be lost.";
        chinese3 = "你不妨大胆一些";
        english3 = "Why not be a little bit daring?";
        film = "大鱼海棠";
        MySubTitle subtitle2 = new MySubTitle(1, 12, 2, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle2);

        chinese1 = "前面好黑啊  什么都看不到";
        english1 = "It's so dark ahead and I can see nothing.";
        chinese2 = "也不是了";
        english2 = "Don't say so.";
        chinese3 = "天亮之后就很漂亮";
        english3 = "It will be gorgeous after dawn.";
        film = "喜剧之王";
        MySubTitle subtitle3 = new MySubTitle(1, 12, 3, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle3);

        chinese1 = "这就是生活  总有各种不如意";
        english1 = "This is life, full of ups and downs.";
        chinese2 = "但对于每个人来说";
        english2 = "But for everyone,";
        chinese3 = "眼前的一切  就是最好的安排";
        english3 = "what happens now is the best you could get.";
        film = "咱们结婚吧";
        MySubTitle subtitle4 = new MySubTitle(1, 12, 4, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle4);

        chinese1 = "我要的只是简单的";
        english1 = "What I want is to simply";
        chinese2 = "只是诚实的";
        english2 = "honestly";
        chinese3 = "好好享受平凡吧";
        english3 = "enjoy the mundane everyday.";
        film = "陆垚知马俐";
        MySubTitle subtitle5 = new MySubTitle(1, 12, 5, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle5);

        chinese1 = "如果额头终将刻上皱纹";
        english1 = "If forehead wrinkles are inevitable,";
        chinese2 = "你只能做到";
        english2 = "what you can do is";
        chinese3 = "不让皱纹刻在你的心上";
        english3 = "not to let the wrinkles be in your heart.";
        film = "中国合伙人";
        MySubTitle subtitle6 = new MySubTitle(1, 12, 6, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle6);

        chinese1 = "成功不是终点";
        english1 = "Success is not final.";
        chinese2 = "失败也非末日";
        english2 = "Failure is not fatal.";
        chinese3 = "最重要的是继续前进的勇气";
        english3 = "It is the courage to continue that counts.";
        // A film string can name more than one item, here separated by two spaces and a middle
        // dot. Nothing in this class splits or parses the film field.
        film = "至暗时刻  温斯顿·丘吉尔";
        MySubTitle subtitle7 = new MySubTitle(1, 12, 7, chinese1, english1, chinese2, english2, chinese3, english3, film);
        list.add(subtitle7);

        // Returns eight records. Across all twelve catalogs the builders create 102 records: 9, 9,
        // 15, 11, 10, 13, 9, 9, 2, 1, 6 and 8.
        return list;
    }


}
