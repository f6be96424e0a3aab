/*
 * Holds a signed-in user's profile fields on top of the document id, owner and flags inherited
 * from EntityBase, with every own field marked @Expose for Gson. Identity is the email alone, so
 * two instances that differ in name or drive ids but share an email are equal and hash alike, and
 * act as one key in hash sets and maps. The login date can be given as a java.util.Date or as a
 * Joda DateTime, and is stored as a Date either way.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.joda.time.DateTime;

public class User extends EntityBase{

    @Expose
    private String coverURL;
    @Expose
    private String dataBaseDriveId;
    @Expose
    private Date dataLogin;
    @Expose
    private String email;
    @Expose
    private String imageURL;
    @Expose
    private String nome;
    @Expose
    private String nomeCurto;
    @Expose
    private String preferencesDriveId;

    /**
     * Two users are equal when their emails are equal; hashCode is derived from the email to match.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast is reached.
        if (!(obj instanceof User)) {
            return false;
        }
        String otherEmail = ((User) obj).getEmail();
        // Two null emails compare equal, so all users without an email are equal to each other.
        return otherEmail == null ? getEmail() == null : otherEmail.equals(getEmail());
    }

    @Override
    public int hashCode() {
        // Zero for a null email keeps hashCode consistent with equals, which treats all null-email
        // users as one.
        return getEmail() == null ? 0 : getEmail().hashCode();
    }

    public String getCoverURL() {
        return coverURL;
    }

    public String getDataBaseDriveId() {
        return dataBaseDriveId;
    }

    public Date getDataLogin() {
        return dataLogin;
    }

    public String getEmail() {
        return email;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeCurto() {
        return nomeCurto;
    }

    public String getPreferencesDriveId() {
        return preferencesDriveId;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setDataBaseDriveId(String dataBaseDriveId) {
        this.dataBaseDriveId = dataBaseDriveId;
    }

    public void setDataLogin(Date dataLogin) {
        this.dataLogin = dataLogin;
    }

    /**
     * A null argument clears the stored date instead of calling toDate on null.
     */
    public void setDataLoginDT(DateTime dataLogin) {
        if (dataLogin == null) {
            this.dataLogin = null;
        } else {
            this.dataLogin = dataLogin.toDate();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNomeCurto(String nomeCurto) {
        this.nomeCurto = nomeCurto;
    }

    public void setPreferencesDriveId(String preferencesDriveId) {
        this.preferencesDriveId = preferencesDriveId;
    }
}
