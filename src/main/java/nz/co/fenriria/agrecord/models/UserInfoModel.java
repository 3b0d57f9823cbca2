/*
 * Gson model of the api/user answer. It has getters but no setters, so only deserialization fills
 * it. userId is a boxed Long and is null when user_id is absent.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * The signed-in user; staffRecordId has the "id:Name:" form that diary rows carry as their author.
 */
public class UserInfoModel implements IRITSerializable {
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Kept as the raw string; nothing here splits it into its id and name parts.
     */
    @SerializedName("staff_record_id")
    private String staffRecordId;

    public UserInfoModel() {}

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStaffRecordId() {
        return staffRecordId;
    }
}
