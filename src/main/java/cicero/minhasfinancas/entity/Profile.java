/*
 * Represents a user profile with a name, icon, color, an archived flag and a flag for the current
 * profile. Identity comes from the profile id alone. isActive is simply the inverse of archived.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;

import com.google.gson.annotations.Expose;

public class Profile extends EntityBase {

    @Expose
    private String name;

    @Expose
    private boolean archived;

    @Expose
    private boolean current;

    @Expose
    private int iconId;

    @Expose
    private int color;

    /**
     * Two profiles are equal when they have the same class and the same getProfileId. Name, color,
     * icon and flags are ignored, so an edited copy still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        return getProfileId() == profile.getProfileId();
    }

    public int getColor() {
        return color;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Active means not archived; there is no separate active field.
     */
    public boolean isActive() {
        return !isArchived();
    }
}
