/*
 * Serializable record for one goods entry, made of private fields with a plain getter and setter
 * for each. Every value is kept as text except the int title flag and the untyped extdata. isTitle
 * turns the int flag into a boolean, so list code can tell heading rows apart from real goods.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class Goods implements Serializable {
	/**
	 * Fixed so that stored serialized forms stay readable; changing it makes earlier serialized
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1157526085570710605L;
	private String id;
	private String sortid;
	private String extid;
	private String name;
	private String title;
	private String icon;
	private String pic;
	private String des;
	/**
	 * Credit, views, sales, count, maxbuy, buytimes and the date lines are all held as text, so
	 * any arithmetic or comparison on them needs parsing first and must handle null or non-numeric
	 * input.
	 */
	private String credit;
	private String vipcredit;
	private String views;
	private String sales;
	private String count;
	private String maxbuy;
	private String buytimes;
	private String dateline;
	private String enddateline;
	private String status;
	private String hot; 
	/**
	 * Only the value 1 marks a title row; 0, the default, and any other number mean an ordinary
	 * item.
	 */
	private int isGoodsTitle;
	/**
	 * Declared as Object, so callers must check and cast its runtime type before use.
	 */
	private Object extdata;
	
	public int getIsGoodsTitle() {
		return isGoodsTitle;
	}

	public void setIsGoodsTitle(int isGoodsTitle) {
		this.isGoodsTitle = isGoodsTitle;
	}
	/**
	 * Derived from isGoodsTitle, for example 1 gives true and 2 gives false.
	 */
	public boolean isTitle(){
		return isGoodsTitle == 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public String getExtid() {
		return extid;
	}

	public void setExtid(String extid) {
		this.extid = extid;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getVipcredit() {
		return vipcredit;
	}

	public void setVipcredit(String vipcredit) {
		this.vipcredit = vipcredit;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getMaxbuy() {
		return maxbuy;
	}

	public void setMaxbuy(String maxbuy) {
		this.maxbuy = maxbuy;
	}

	public String getBuytimes() {
		return buytimes;
	}

	public void setBuytimes(String buytimes) {
		this.buytimes = buytimes;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getEnddateline() {
		return enddateline;
	}

	public void setEnddateline(String enddateline) {
		this.enddateline = enddateline;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public Object getExtdata() {
		return extdata;
	}

	public void setExtdata(Object extdata) {
		this.extdata = extdata;
	}
}
