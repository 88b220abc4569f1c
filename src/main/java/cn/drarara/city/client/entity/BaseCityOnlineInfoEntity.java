/*
 * Plain data holder with one getter and setter per private field and no other logic. Numeric
 * fields are doubles that default to 0.0, while the two Date fields and all Strings default to
 * null. Nothing is validated.
 */
package cn.drarara.city.client.entity;

import java.util.Date;

public class BaseCityOnlineInfoEntity extends BaseObject {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Identifiers and counters such as customerid, empid and opcount are doubles, so a whole
	 * number comes back as text like "5.0" through String.valueOf.
	 */
	private double customerid;

	public double getCustomerid() {
		return customerid;
	}

	public void setCustomerid(double customerid) {
		this.customerid = customerid;
	}

	private double sumqc;

	public double getSumqc() {
		return sumqc;
	}

	public void setSumqc(double sumqc) {
		this.sumqc = sumqc;
	}

	private double sumload;

	public double getSumload() {
		return sumload;
	}

	public void setSumload(double sumload) {
		this.sumload = sumload;
	}

	private double sumsave;

	public double getSumsave() {
		return sumsave;
	}

	public void setSumsave(double sumsave) {
		this.sumsave = sumsave;
	}

	private String ifpushfare;

	public String getIfpushfare() {
		return ifpushfare;
	}

	public void setIfpushfare(String ifpushfare) {
		this.ifpushfare = ifpushfare;
	}

	private double onlinestatus;

	public double getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(double onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	private double onlineflag;

	public double getOnlineflag() {
		return onlineflag;
	}

	public void setOnlineflag(double onlineflag) {
		this.onlineflag = onlineflag;
	}

	/**
	 * lockdt and lastopdt are shared by reference: the setter stores the caller's Date and the
	 * getter returns that same instance, so changing it changes this object.
	 */
	private Date lockdt;

	public Date getLockdt() {
		return lockdt;
	}

	public void setLockdt(Date lockdt) {
		this.lockdt = lockdt;
	}

	private Date lastopdt;

	public Date getLastopdt() {
		return lastopdt;
	}

	public void setLastopdt(Date lastopdt) {
		this.lastopdt = lastopdt;
	}

	private String onlineno;

	public String getOnlineno() {
		return onlineno;
	}

	public void setOnlineno(String onlineno) {
		this.onlineno = onlineno;
	}

	private double saveopcount;

	public double getSaveopcount() {
		return saveopcount;
	}

	public void setSaveopcount(double saveopcount) {
		this.saveopcount = saveopcount;
	}

	private double empid;

	public double getEmpid() {
		return empid;
	}

	public void setEmpid(double empid) {
		this.empid = empid;
	}

	/**
	 * pwd and searchpwd are held exactly as given; nothing here encodes or clears them.
	 */
	private String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	private String searchpwd;

	public String getSearchpwd() {
		return searchpwd;
	}

	public void setSearchpwd(String searchpwd) {
		this.searchpwd = searchpwd;
	}

	private double opcount;

	public double getOpcount() {
		return opcount;
	}

	public void setOpcount(double opcount) {
		this.opcount = opcount;
	}

	private double oddfareacc;

	public double getOddfareacc() {
		return oddfareacc;
	}

	public void setOddfareacc(double oddfareacc) {
		this.oddfareacc = oddfareacc;
	}

	private double sumconsumefare;

	public double getSumconsumefare() {
		return sumconsumefare;
	}

	public void setSumconsumefare(double sumconsumefare) {
		this.sumconsumefare = sumconsumefare;
	}

}
