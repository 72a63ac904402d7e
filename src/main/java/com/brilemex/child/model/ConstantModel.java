package com.brilemex.child.model;

/**
 * 各选择器和表情面板使用的固定数据。
 */
public class ConstantModel {

    /** 省份，顺序与 Utilities.getCity(省份序号) 的城市表一致 */
    public static final String[] PROVINCE = {
            "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏",
            "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西",
            "海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏",
            "新疆", "台湾", "香港", "澳门"
    };

    /** 怀孕周期 */
    public static final String[] PREGNANT_PERIOD = {
            "孕1周", "孕2周", "孕3周", "孕4周", "孕5周", "孕6周", "孕7周", "孕8周", "孕9周", "孕10周",
            "孕11周", "孕12周", "孕13周", "孕14周", "孕15周", "孕16周", "孕17周", "孕18周", "孕19周", "孕20周",
            "孕21周", "孕22周", "孕23周", "孕24周", "孕25周", "孕26周", "孕27周", "孕28周", "孕29周", "孕30周",
            "孕31周", "孕32周", "孕33周", "孕34周", "孕35周", "孕36周", "孕37周", "孕38周", "孕39周", "孕40周"
    };

    /** 家长身份 */
    public static final String[] PARENT_IDENTIFY = {
            "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他"
    };

    /** 孩子年级 */
    public static final String[] CHILD_GRADE = {
            "早教", "托班", "小班", "中班", "大班", "学前班", "一年级", "二年级", "三年级"
    };

    /** 幼儿园孩子的年级 */
    public static final String[] CHILD_GRADE_KINDERGARTEN = {
            "托班", "小班", "中班", "大班"
    };

    /** 学校老师的学段，顺序与 Utilities.getSchoolMajor(序号) 的科目表一致 */
    public static final String[] TEACHER_SCHOOL_RANK = {
            "幼儿园", "小学", "初中", "高中"
    };

    /** 培训机构老师的类别，顺序与 Utilities.getTrainMajor(序号) 的科目表一致 */
    public static final String[] TEACHER_TRAIN_RANK = {
            "早教", "艺术", "体育", "语言", "科学"
    };

    /** 累计观看时间（分钟） */
    public static final String[] TOTAL_WATCHER_TIME = {
            "10", "20", "30", "40", "50", "60", "90", "120", "150", "180"
    };

    /** 禁止观看的时刻（点钟，0 到 24） */
    public static final String[] FORBID_WATCHER_TIME = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"
    };

    /** 表情代码，与 UIUtil.FACE_RES_INT 按序号一一对应 */
    public static final String[] FACE_RES_CODE = {
            "[emotion_9]", "[emotion_82]", "[emotion_81]", "[emotion_8]", "[emotion_77]", "[emotion_76]", "[emotion_75]", "[emotion_74]",
            "[emotion_73]", "[emotion_72]", "[emotion_71]", "[emotion_70]", "[emotion_7]", "[emotion_69]", "[emotion_68]", "[emotion_67]",
            "[emotion_66]", "[emotion_65]", "[emotion_64]", "[emotion_63]", "[emotion_62]", "[emotion_61]", "[emotion_60]", "[emotion_6]",
            "[emotion_59]", "[emotion_58]", "[emotion_57]", "[emotion_56]", "[emotion_55]", "[emotion_54]", "[emotion_53]", "[emotion_52]",
            "[emotion_51]", "[emotion_50]", "[emotion_5]", "[emotion_49]", "[emotion_48]", "[emotion_47]", "[emotion_46]", "[emotion_45]",
            "[emotion_44]", "[emotion_43]", "[emotion_42]", "[emotion_41]", "[emotion_40]", "[emotion_4]", "[emotion_39]", "[emotion_38]",
            "[emotion_37]", "[emotion_36]", "[emotion_35]", "[emotion_34]", "[emotion_33]", "[emotion_32]", "[emotion_31]", "[emotion_30]",
            "[emotion_3]", "[emotion_29]", "[emotion_28]", "[emotion_27]", "[emotion_26]", "[emotion_25]", "[emotion_24]", "[emotion_23]",
            "[emotion_22]", "[emotion_21]", "[emotion_20]", "[emotion_2]", "[emotion_19]", "[emotion_18]", "[emotion_17]", "[emotion_16]",
            "[emotion_15]", "[emotion_14]", "[emotion_13]", "[emotion_12]", "[emotion_11]", "[emotion_10]", "[emotion_1]", "[emotion_0]"
    };
}
