/*
 * Holds one user's profile as plain string fields, filled either from a server-style JSONObject in
 * the constructor or field by field through the put and set methods. Child details live in a
 * JSONArray, and putChildren rebuilds that array from the flat child-one and child-two fields
 * according to ChildQuantity, so those fields and the quantity must be set before it is called.
 * Three getUserinfo variants turn the fields back into JSONObjects whose keys depend on ROLE_ID,
 * "1" for a parent and "2" for a teacher. isFull and isFullReturnString check the same fields for
 * completeness, and custom serialization carries the array as its JSON text.
 */
package com.brilemex.child.helper;

import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but the children array is transient and travels through writeObject and readObject
 * below.
 */
public class UserInfo  implements Serializable{
	private static final String TAG = "childedu.UserInfo";
	private JSONObject userinfo ;
	
	/**
	 * The string codes "1", "2" and "3" that the methods below compare ROLE_ID against match these
	 * three values.
	 */
	public static final int ROLE_TYPE_PARENT = 1;
	public static final int ROLE_TYPE_TEACHER = 2;
	public static final int ROLE_TYPE_CHILD = 3;
	
	private String ROLE_ID;  //角色身份
	private String ROLE_TYPE;  //roletype
	private String PREGNANT_STATUS;  //身份 ，没有 0，宝宝 1，怀孕 2
	private String Gender;  //性别
	private String Nmae;  //名字
	private String Year = null;  //生日
	private String Month = null;  //生日
	private String Day = null;  //生日
	private String Bio;  //个性签名
	private String Province;  //居住地
	private String City;  //居住地
	private String Major;  //专业
	private String Pregnant = null;  //怀孕周期
	public  String Usernmae;  //用户名
	public  String NickName; //呢称
	/**
	 * Null after the JSON constructor when the input has no "child" array; the no-argument
	 * constructor and putChildren set an empty array instead.
	 */
	private transient JSONArray children;  //宝宝信息
	private String parents_indentity;  //家长身份
	/**用于输入框上版显示和取值，jsonarray数据解析后显示到输入框，输入框中的数据封装为jsonarray*/
	private String ChildOneGender;  // 宝宝一的gender
	private String ChildOneGrade; // 宝宝一的grade
	private String ChildTwoGender;  // 宝宝二的gender
	private String ChildTwoGrade; // 宝宝二的grade
	private String childOneClassName; // 宝宝一的classname
	private String childOneSchool; // 宝宝一的school
	
	private String teacherCorp = null;//所在企业
	private String teacherPosition = null;//职位
	private String teacherYijuhua = null;//一句话
	private String teacherIntroduce = null;//个人介绍
	
	
	public String getParents_indentity() {
		return parents_indentity;
	}

	/**
	 * Writes the children array as its JSON text, or null, right after the default fields;
	 * readObject must read in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(children != null ? children.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String s = (String) in.readObject();
		try {
			// A null text restores children as null; text that fails to parse becomes
			// InvalidObjectException, so deserialization fails instead of leaving a half-built
			// object.
			children = s != null ? new JSONArray(s) : null;
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	public void setParents_indentity(String parents_indentity) {
		this.parents_indentity = parents_indentity;
	}

	/**
	 * Read only by putChildren: 1 builds one child entry, 2 builds two, and any other value,
	 * including the default 0, leaves the array empty.
	 */
	private int ChildQuantity = 0; // child数量  1 单宝宝  2  双宝宝   
	public UserInfo(){
		children = new JSONArray();
	}
	
	/**
	 * Each optString call yields an empty string, not null, for a missing key, so fields set here
	 * read as "" when the input lacks them; isFull treats "" and null alike as missing.
	 */
	public UserInfo(JSONObject inf){
		try {
			ROLE_ID = inf.optString("roleid");
			ROLE_TYPE = inf.optString("roletype");
			PREGNANT_STATUS = inf.optString("pregnancystatus");
			Gender = inf.optString("gender");
			Nmae = inf.optString("username");
			Year = inf.optString("birthyear");
			Month = inf.optString("birthmonth");
			Day = inf.optString("birthday");
			Bio = inf.optString("bio");
			Province = inf.optString("resideprovince");
			City = inf.optString("residecity");
			Major = inf.optString("major");
			Pregnant = inf.optString("pregnancyperiod");
			// optJSONArray gives null if "child" is absent or not an array, which the null checks
			// further down must allow for.
			children = inf.optJSONArray("child");
			parents_indentity=inf.optString("parents_indentity");
			// Only the first child object fills the child-one fields; an empty array makes
			// optJSONObject(0) return null and leaves them unset, and the child-two fields are
			// never filled here.
			if (children!=null && children.optJSONObject(0) != null){
				ChildOneGender = children.optJSONObject(0).optString("gender");
				ChildOneGrade = children.optJSONObject(0).optString("grade");
				childOneClassName = children.optJSONObject(0).optString("classname");
				childOneSchool = children.optJSONObject(0).optString("school");
			}
			
			// Usernmae gets the same "username" value as Nmae.
			Usernmae = inf.optString("username");
			NickName = inf.optString("nickname");
			
			teacherCorp = inf.optString("field11");
			teacherPosition = inf.optString("field12");
			teacherYijuhua = inf.optString("field13");
			teacherIntroduce = inf.optString("field14");
			teacherSchoolAge = inf.optString("school_age");
			teacherSchoolName = inf.optString("parents_child_school_name");
			teacherClass = inf.optString("teach_class");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getRolltype(){
		return ROLE_TYPE;
	}
	public String getRollid(){
		return ROLE_ID;
	}
	public String getPregnantstatus(){
		return PREGNANT_STATUS;
	}
	public String getGender(){
		return Gender;
	}
	public String getNmae(){
		return Nmae;
	}
	public String getBio(){
		return Bio;
	}
	public String getProvince(){
		return Province;
	}
	public String getCity(){
		return City;
	}
	public String getMajor(){
		return Major;
	}
	public String getPregnant(){
		return Pregnant;
	}

	/**
	 * Joins the three parts with dashes, e.g. "2015", "6", "1" gives "2015-6-1"; a null part is
	 * concatenated as the text "null".
	 */
	public String getBirthday(){
		return Year + "-" + Month + "-" + Day;
	}
	private String teacherSchoolAge;
	private String teacherSchoolName;
	private String teacherClass;
	public String getTeacherSchoolAge() {
		return teacherSchoolAge;
	}
	public String getTeacherSchoolName() {
		return teacherSchoolName;
	}
	public String getTeacherClass() {
		return teacherClass;
	}
	
	public JSONArray getChildrenArray(){
		return children;
	}
	
	/**
	 * Throws JSONException when idx is outside 0..getChildCount()-1 or the entry is not an object;
	 * children must be non-null here, unlike getChildCount, which returns 0 for null.
	 */
	public JSONObject getChild(int idx) throws JSONException {
		return children.getJSONObject(idx);
	}
	
	public int getChildCount() {
		return children != null ? children.length() : 0;
	}
	
	public String getChildNickName(int idx) throws JSONException { 
		return getChild(idx).getString("nickname");
	}
	
	public String getChildGrade(int idx) throws JSONException { 
		return getChild(idx).getString("grade");
	}
	
	public String getChildGender(int idx) throws JSONException {
		return getChild(idx).getString("gender");
	}
	
	public String getChildBirthday(int idx) throws JSONException {
		return getChild(idx).getString("birthday");
	}
	
	public String getPlace(){
		return Province + " " + City;
	}
	
	public void putYear(String year){
		this.Year = year;
	}
	public String getYear(){
		return Year;
	}
	
	public void putMonth(String month){
		this.Month = month;
	}
	public String getMonth(){
		return Month;
	}
	
	public void putDay(String day){
		this.Day = day;
	}
	public String getDay(){
		return Day;
	}
	
	public void putGender(String gender){
		Gender = gender;
	}
	public void putNmae(String nmae){
		Nmae = nmae;
	}
	public void putBio(String bio){
		Bio = bio;
	}
	public void putProvince(String province){
		Province = province;
	}
	public void putCity(String city){
		City = city;
	}
	public void putMajor(String major){
		Major = major;
	}
	public void putPregnant(String pregnant){
		Pregnant = pregnant;
	}
	public void putRollid(String rollid){
		ROLE_ID = rollid;
	}
	public void putRolltype(String rolltype){
		ROLE_TYPE = rolltype;
	}
	public void putPregnantstatus(String pregnantstatus){
		PREGNANT_STATUS = pregnantstatus;
	}
	/**
	 * Parsing happens before the assignment, so an unparsable string throws JSONException and
	 * leaves the old array in place.
	 */
	public void putChildrenStr(String childstr) throws JSONException{
		JSONArray json = new JSONArray(childstr);
		children = json;
	}
	public String getChildOneClassName() {
		return childOneClassName;
	}
	public void putChildOneClassName(String childClassName) {
		this.childOneClassName = childClassName;
	}
	
	public String getChildOneSchool() {
		return childOneSchool;
	}
	public void putChildOneSchool(String childSchool) {
		this.childOneSchool = childSchool;
	}
	
	public void putChildOneGender(String Gender){
		this.ChildOneGender = Gender;
	}
	
	public void putChildOneGrade(String grade){
		this.ChildOneGrade = grade;
	}
	
	public void putChildTwoGender(String Gender){
		this.ChildTwoGender = Gender;
	}
	
	public void putChildTwoGrade(String grade){
		this.ChildTwoGrade = grade;
	}
	
	public void putChildQuantity(int quantity){
		this.ChildQuantity = quantity;
	}
	
	public void putTeacherSchoolAge(String teacherSchoolAge){
		this.teacherSchoolAge = teacherSchoolAge;
	}
	
	public void putTeacherSchoolName(String teacherSchoolName){
		this.teacherSchoolName = teacherSchoolName;
	}
	
	public void putTeacherClass(String teacherClass){
		this.teacherClass = teacherClass;
	}
	
	public int getChildQuantity() {
		return ChildQuantity;
	}
	
	/**
	 * Discards the current array and rebuilds it from the flat child fields, filling an unset
	 * gender with "2" and, for one child, an unset grade with "1"; those defaults are written back
	 * to the fields as well.
	 */
	public void putChildren() throws JSONException{
		children = null;
		children = new JSONArray(); 
		switch (ChildQuantity) {
		case 1:
			if(ChildOneGender == null)
				ChildOneGender =  "2";
			
			if(ChildOneGrade == null)
				ChildOneGrade = "1";
			
			if(ChildOneGender!=null ){
				JSONObject cjson = new JSONObject();
				cjson.put("gender", ChildOneGender);
				cjson.put("grade", ChildOneGrade);
				// org.json's put with a null value leaves the key out, so an unset class name or
				// school is simply absent from the entry.
				cjson.put("classname", childOneClassName);
				cjson.put("school", childOneSchool);
				
				children.put(cjson);
			}
			break;
		case 2:
			if(ChildOneGender == null)
				ChildOneGender = "2";
			
			if(ChildTwoGender == null)
				ChildTwoGender = "2";
			
			// Grades have no default in the two-child case, so if either grade is null no entry is
			// added and the array stays empty; entries here carry only gender and grade, not class
			// name or school.
			if(ChildOneGender!=null && ChildOneGrade!=null 
							&& ChildTwoGender!=null && ChildTwoGrade!=null){
				JSONObject onecjson = new JSONObject();
				onecjson.put("gender", ChildOneGender);
				onecjson.put("grade", ChildOneGrade);
				
				JSONObject twocjson = new JSONObject();
				twocjson.put("gender", ChildTwoGender);
				twocjson.put("grade", ChildTwoGrade);
				
				children.put(onecjson);
				children.put(twocjson);
			}
			
			break;
		default:
			break;
		}
	}
	
	//封装为适应于幼儿园模块
	public JSONObject getUserinfoForKindergarten() throws JSONException{
		// Base keys shared by every role; as with any put of null, unset fields drop out of the
		// result.
		JSONObject json = new JSONObject();
		json.put("roleid",ROLE_ID);
		json.put("gender", Gender);
		json.put("username", Nmae);
		json.put("birthyear", Year);
		json.put("birthmonth", Month);
		json.put("birthday", Day);
		json.put("bio", Bio);
		json.put("resideprovince", Province);
		json.put("residecity", City);
		
		if("1".equals(ROLE_ID)){
			json.put("pregnancystatus", PREGNANT_STATUS);
			// The child array goes out only when the status is "1" and it has at least one entry.
			if("1".equals(PREGNANT_STATUS)){ //宝宝
				if(children!=null && children.length()!=0)
					json.put("child", children);
			}
		}
		return json;
	}
	
	//封装为适应于“儿童教育”模块
	public JSONObject getUserinfoForChildedu() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("roleid",ROLE_ID);
		json.put("gender", Gender);
		json.put("username", Nmae);
		json.put("birthyear", Year);
		json.put("birthmonth", Month);
		json.put("birthday", Day);
		json.put("bio", Bio);
		json.put("resideprovince", Province);
		json.put("residecity", City);
		
		if("1".equals(ROLE_ID)){
			json.put("pregnancystatus", PREGNANT_STATUS);
			// Unlike the kindergarten variant, a parent's non-empty child array is sent whatever
			// the status.
			if(children!=null && children.length()!=0)
				json.put("child", children);
			if("2".equals(PREGNANT_STATUS)){
				json.put("pregnancyperiod", Pregnant);
			}
		}else if("2".equals(ROLE_ID)){
			// Teacher-only keys; the teacherCorp, teacherPosition, teacherYijuhua and
			// teacherIntroduce values are not sent by this variant.
			json.put("roletype", ROLE_TYPE);
			json.put("major", Major); 
			json.put("school_age", teacherSchoolAge);
			json.put("parents_child_school_name", teacherSchoolName);
			json.put("teach_class", teacherClass);
		}

		return json;
	}
	
	public JSONObject getUserinfo() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("roleid",ROLE_ID);
		json.put("gender", Gender);
		json.put("username", Nmae);
		json.put("birthyear", Year);
		json.put("birthmonth", Month);
		json.put("birthday", Day);
		json.put("bio", Bio);
		json.put("resideprovince", Province);
		json.put("residecity", City);
		json.put("parents_indentity", parents_indentity);
		
		// After the JSON constructor these four hold "" rather than null for missing keys, so they
		// are included unless later set to null.
		if (teacherCorp != null)json.put("teachercorp", teacherCorp);
		if (teacherPosition != null)json.put("teacherposition", teacherPosition);
		if (teacherYijuhua != null)json.put("teacheryijuhua", teacherYijuhua);
		if (teacherIntroduce != null)json.put("teacherintroduce", teacherIntroduce);
		
		if("1".equals(ROLE_ID)){
			json.put("pregnancystatus", PREGNANT_STATUS);
			// Here the array is sent even when empty; a null array drops the key because put with
			// null removes it.
			if("1".equals(PREGNANT_STATUS))
				json.put("child", children);
			if("2".equals(PREGNANT_STATUS)){
				json.put("pregnancyperiod", Pregnant);
			}
		
		}else if("2".equals(ROLE_ID)){
			json.put("roletype", ROLE_TYPE);
			json.put("major", Major);
			json.put("school_age", teacherSchoolAge);
			json.put("parents_child_school_name", teacherSchoolName);
			json.put("teach_class", teacherClass);
		}
		
		// Logs the full edited profile at error level before returning it.
		Log.e(TAG, "编辑的资料是：" + json.toString());
		return json;
	}
	
	/**
	 * 检测用户资料是否完整 返回缺少的项，仅为 ":" 表示完整
	 */
	public String isFullReturnString() {
		// Each missing item appends its label to ":", so a bare ":" means complete; e.g. a parent
		// with Province set, City null, parents_indentity "" and status "0" gets ":城市 身份信息 ".
		String missStr = ":";
		// Province and City are checked only for null here, so an empty string counts as present,
		// while isFull rejects it.
		if(Province == null ) missStr += "省份 "; 
		if(City == null ) missStr += "城市 ";
		if("1".equals(ROLE_ID)){
			if("".equals(parents_indentity) || parents_indentity==null) missStr += "身份信息 ";
			if("".equals(PREGNANT_STATUS) || PREGNANT_STATUS==null) missStr += "孩子状态 ";
			else{
				// A non-empty child array is required only for status "1", and a pregnancy period
				// only for status "2"; status "0" needs neither.
				if("1".equals(PREGNANT_STATUS) && (children == null || children.length()<=0)) missStr += "宝宝信息 ";
				if("2".equals(PREGNANT_STATUS) && ("".equals(Pregnant) || Pregnant == null) )
					missStr += "怀孕信息 ";
			}
		}else if("2".equals(ROLE_ID)){
			// An empty role type or an empty major both append the same label, and only once.
			if("".equals(ROLE_TYPE) || ROLE_TYPE == null ) missStr += "专业领域 ";
			else 
				if("".equals(Major) || Major == null )
					missStr += "专业领域 ";
		}else if("3".equals(ROLE_ID)){
			// Role "3" needs only a birth year; month and day are not checked.
			if("".equals(Year) || Year == null ) missStr += "孩子生日";
		}else{
			// A ROLE_ID that is null, empty or any other code is reported as missing identity.
			missStr += "身份 ";
		}
		
		return missStr;
	}
	
	/**
	 * 检测用户资料是否完整  true 表示完整
	 */
	public boolean isFull() {
		Log.e(TAG, "完善资料查询：" + Gender + "," + City + "," + Nmae + "," + Province);
		// Empty and null both fail the location test; each role then has its own test, and any
		// ROLE_ID other than "1", "2" or "3" ends in false.
		if(!"".equals(City) && City != null && !"".equals(Province) && Province != null){
			if("1".equals(ROLE_ID)){
				// Unlike isFullReturnString, a parent with status "1" passes without any child
				// entries, and parents_indentity is not checked.
				if(!"".equals(PREGNANT_STATUS) && PREGNANT_STATUS != null &&  
						("0".equals(PREGNANT_STATUS) || "1".equals(PREGNANT_STATUS) ||  
						( "2".equals(PREGNANT_STATUS) && !"".equals(Pregnant) && Pregnant!=null )) ) 
					return true;
				
			}else if("2".equals(ROLE_ID)){
				if(!"".equals(ROLE_TYPE) && ROLE_TYPE != null )
					if( !"".equals(Major) && Major != null ) 
						return true;
				return false;
			}else if("3".equals(ROLE_ID)){
				if(!"".equals(Year) && Year != null ) return true;
				return false;
			}
		}
		
		// Reached when location is incomplete, ROLE_ID is unknown, or a parent fails the status
		// test; the other roles return before this.
		Log.e(TAG,"完善资料查询：" + Gender + "," + City + "," + Nmae + "," + Province);
		return false; 
	}
	
	public String getField11() {
		return teacherCorp;
	}

	public void setField11(String teacherCorp) {
		this.teacherCorp = teacherCorp;
	}

	public String getField12() {
		return teacherPosition;
	}

	public void setField12(String teacherPosition) {
		this.teacherPosition = teacherPosition;
	}

	public String getField13() {
		return teacherYijuhua;
	}

	public void setField13(String teacherYijuhua) {
		this.teacherYijuhua = teacherYijuhua;
	}

	public String getField14() {
		return teacherIntroduce;
	}

	public void setField14(String teacherIntroduce) {
		this.teacherIntroduce = teacherIntroduce;
	}
	
	public boolean isParent() {
		return Util.nullAsNil(ROLE_ID).equals("1") ? true : false;
	}
	
	public boolean isTeacher(){
		return Util.nullAsNil(ROLE_ID).equals("2") ? true : false;
	}

	public boolean isKindergartenLeader() {
		// True only for a teacher whose major is exactly this string.
		return isTeacher() && !Util.isNullOrNil(getMajor()) && Util.nullAsNil(getMajor()).equals("幼儿园 园长");
	}

}
