/*
 * Maps one row of table t_user through the ahibernate annotations and also carries state held only
 * on the object: sessionId, phoneEns, scn, mobileOS, gomeUid and isOtherLogin have no @Column.
 * Most accessors pass values straight through. getUsername is the exception, because it falls back
 * to the mobile number and then the email when no name is stored, while getUsernameOrg returns the
 * stored name unchanged. Code that edits or saves the name should read it through getUsernameOrg,
 * so that a fallback value is not written back as the user's name.
 */
package com.cyroza.vo.user;

import android.text.TextUtils;

import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "t_user")
public class UserVO extends AbstractVO implements Serializable
{
    
    /**
     * A fixed serialVersionUID keeps serialized copies readable after fields change, as long as
     * the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    @Column(name = "id")
    @Id
    private int id;
    
    /**
     * applianceExist is stored as text of up to 30 characters, not as a boolean, so callers
     * compare strings.
     */
    @Column(length = 30, name = "applianceExist")
    private String applianceExist;
    
    @Column(length = 30, name = "email")
    private String email;
    
    @Column(length = 30, name = "mobile")
    private String mobile;
    
    @Column(length = 30, name = "username")
    private String username;
    
    @Column(length = 30, name = "gender")
    private String gender;
    
    @Column(name = "userPhotoName")
    private String userPhotoName;
    
    @Column(length = 30, name = "userScore")
    private String userScore;
    
    @Column(name = "userPhotoUrl")
    private String userPhotoUrl;
    
    /**
     * userId is a string column of up to 50 characters and is separate from the numeric id key.
     */
    @Column(length = 50, name = "userId")
    private String userId;
    
    @Column(name = "recommendCode")
    private String recommendCode; // 推荐码
    
    @Column(name = "recommend")
    private String recommend;
    
    /**
     * The levels are Integer, not int, so an absent value stays null. Unboxing them without a null
     * check throws NullPointerException.
     */
    @Column(name = "medalLV")
    private Integer medalLV; // 奖章等级
    
    @Column(name = "memLV")
    private Integer memLV; // 会员等级
    
    @Column(name = "address")
    private String address;
    
    private String sessionId;
    
    private String phoneEns;
    
    private String scn;
    
    private String mobileOS;
    
    private String gomeUid;
    
    private boolean isOtherLogin;
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getApplianceExist()
    {
        return applianceExist;
    }
    
    public void setApplianceExist(String applianceExist)
    {
        this.applianceExist = applianceExist;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public String getMobile()
    {
        return mobile;
    }
    
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }
    
    /**
     * Returns the stored name as it is, possibly null or empty, with none of getUsername's
     * fallback.
     */
    public String getUsernameOrg()
    {
    	return this.username;
    }
    
    /**
     * Picks a display name by falling through three fields in order. For example, username "" and
     * mobile "12345" returns "12345". username null with mobile null returns the email as stored,
     * which may itself be null.
     */
    public String getUsername()
    {
    	String nickname = this.username;
    	// TextUtils.isEmpty treats both null and a zero-length string as empty, but a string of
    	// spaces counts as set and is returned.
    	if(TextUtils.isEmpty(this.username)){
    		if(TextUtils.isEmpty(this.mobile)){
    			nickname = this.email;
    		}else{
    			nickname = this.mobile;
    		}
    	}
    	
        return nickname;
    }
    
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    public String getGender()
    {
        return gender;
    }
    
    public void setGender(String gender)
    {
        this.gender = gender;
    }
    
    public String getUserPhotoName()
    {
        return userPhotoName;
    }
    
    public void setUserPhotoName(String userPhotoName)
    {
        this.userPhotoName = userPhotoName;
    }
    
    public String getSessionId()
    {
        return sessionId;
    }
    
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
    
    public String getPhoneEns()
    {
        return phoneEns;
    }
    
    public void setPhoneEns(String phoneEns)
    {
        this.phoneEns = phoneEns;
    }
    
    public String getMobileOS()
    {
        return mobileOS;
    }
    
    public void setMobileOS(String mobileOS)
    {
        this.mobileOS = mobileOS;
    }
    
    public boolean isOtherLogin()
    {
        return isOtherLogin;
    }
    
    /**
     * The getter is isOtherLogin() and the setter is setOtherLogin, so the bean property name is
     * otherLogin.
     */
    public void setOtherLogin(boolean isOtherLogin)
    {
        this.isOtherLogin = isOtherLogin;
    }
    
    public String getUserPhotoUrl()
    {
        return userPhotoUrl;
    }
    
    public void setUserPhotoUrl(String userPhotoUrl)
    {
        this.userPhotoUrl = userPhotoUrl;
    }
    
    public String getUserScore()
    {
        return userScore;
    }
    
    public void setUserScore(String userScore)
    {
        this.userScore = userScore;
    }
    
    public String getScn()
    {
        return scn;
    }
    
    public void setScn(String scn)
    {
        this.scn = scn;
    }
    
    public String getGomeUid()
    {
        return gomeUid;
    }
    
    public void setGomeUid(String gomeUid)
    {
        this.gomeUid = gomeUid;
    }
    
    public String getRecommendCode()
    {
        return recommendCode;
    }
    
    public void setRecommendCode(String recommendCode)
    {
        this.recommendCode = recommendCode;
    }
    
    public Integer getMemLV()
    {
        return memLV;
    }
    
    public void setMemLV(Integer memLV)
    {
        this.memLV = memLV;
    }
    
    public Integer getMedalLV()
    {
        return medalLV;
    }
    
    public void setMedalLV(Integer medalLV)
    {
        this.medalLV = medalLV;
    }
    
    public String getRecommend()
    {
        return recommend;
    }
    
    public void setRecommend(String recommend)
    {
        this.recommend = recommend;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
}
