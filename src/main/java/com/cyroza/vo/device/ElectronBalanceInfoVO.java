/*
 * Holds one body-composition reading as a plain bean whose annotations map each field to a column
 * of t_electronBalanceInfo, on top of what BaseInfoVO supplies. Callers fill it through the
 * setters and read it back through the getters. No method validates, converts or derives any
 * value, so ranges and units are whatever the caller stores.
 */
package com.cyroza.vo.device;

import com.cyroza.vo.base.BaseInfoVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name="t_electronBalanceInfo")
public class ElectronBalanceInfoVO extends BaseInfoVO {
	
	/**
	 * Device type and state are raw ints with no mapping to named constants in this class.
	 */
	@Column(name= "deviceType")
	private int deviceType;
	
	@Column(name= "state")
	private int state;
	
	/**
	 * The numeric fields are primitives that default to 0, so an unset reading cannot be told
	 * apart from a real reading of 0.
	 */
	@Column(name= "weight")
	private float weight;
	
	@Column(name= "bmi")
	private float bmi;
	
	@Column(name= "bmr")
	private int bmr;
	
	@Column(name= "bodyAge")
	private int bodyAge;
		
	@Column(name= "fatPercentage")
	private float fatPercentage;
	
	@Column(name= "musclePercentage")
	private float musclePercentage;

	@Column(name= "waterPercentage")
	private float waterPercentage;

	@Column(name= "boneMass")
	private float boneMass;

	@Column(name= "visceralFatPercentage")
	private float visceralFatPercentage;
	
	/**
	 * Kept as a String, so its format is whatever the caller stores and nothing here parses or
	 * checks it.
	 */
	@Column(name= "date")
	private String date;



	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getFatPercentage() {
		return fatPercentage;
	}

	public void setFatPercentage(float fatPercentage) {
		this.fatPercentage = fatPercentage;
	}

	public float getMusclePercentage() {
		return musclePercentage;
	}

	public void setMusclePercentage(float musclePercentage) {
		this.musclePercentage = musclePercentage;
	}

	public float getWaterPercentage() {
		return waterPercentage;
	}

	public void setWaterPercentage(float waterPercentage) {
		this.waterPercentage = waterPercentage;
	}

	public float getBoneMass() {
		return boneMass;
	}

	public void setBoneMass(float boneMass) {
		this.boneMass = boneMass;
	}

	public float getVisceralFatPercentage() {
		return visceralFatPercentage;
	}

	public void setVisceralFatPercentage(float visceralFatPercentage) {
		this.visceralFatPercentage = visceralFatPercentage;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int bmr) {
		this.bmr = bmr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
}
