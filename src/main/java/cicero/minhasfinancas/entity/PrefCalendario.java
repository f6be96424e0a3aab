/*
 * Stores the calendar settings: whether the alarm is on, the alarm time, whether external events
 * are marked, and which calendar is used. The alarm time is kept twice, as epoch millis and as an
 * android Time, and each setter updates both. Java serialization stores only the millis, and
 * readObject rebuilds the Time from them after loading.
 */
package cicero.minhasfinancas.entity;

import android.text.format.Time;

import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class PrefCalendario implements Serializable {
    @Expose
    private boolean ativarAlarme;
    @Expose
    private long horarioAlarme;
    @Expose
    private Time timeHorarioAlarme = new Time();
    @Expose
    private boolean marcarEventosExternos;
    @Expose
    private String idCalendario;

    /**
     * Restricts Java serialization to these four fields, leaving timeHorarioAlarme out. Only the
     * millis survive a round trip, which is why readObject must rebuild the Time.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("ativarAlarme", boolean.class),
            new ObjectStreamField("horarioAlarme", long.class),
            new ObjectStreamField("marcarEventosExternos", boolean.class),
            new ObjectStreamField("idCalendario", String.class)
    };

    /**
     * Runs while deserializing. The default read restores the listed fields, and then a fresh Time
     * is set from horarioAlarme so the two representations agree again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        timeHorarioAlarme = new Time();
        timeHorarioAlarme.set(horarioAlarme);
    }

    public long getHorarioAlarme() {
        return horarioAlarme;
    }

    public String getIdCalendario() {
        return idCalendario;
    }

    public Time getTimeHorarioAlarme() {
        return timeHorarioAlarme;
    }

    public boolean isAtivarAlarme() {
        return ativarAlarme;
    }

    public boolean isMarcarEventosExternos() {
        return marcarEventosExternos;
    }

    public void setAtivarAlarme(boolean ativarAlarme) {
        this.ativarAlarme = ativarAlarme;
    }

    public void setHorarioAlarme(long horarioAlarme) {
        // The Time is updated first and then the millis, keeping the pair consistent.
        this.timeHorarioAlarme.set(horarioAlarme);
        this.horarioAlarme = horarioAlarme;
    }

    public void setIdCalendario(String idCalendario) {
        this.idCalendario = idCalendario;
    }

    public void setMarcarEventosExternos(boolean marcarEventosExternos) {
        this.marcarEventosExternos = marcarEventosExternos;
    }

    public void setTimeHorarioAlarme(Time timeHorarioAlarme) {
        // Derives the millis from the given Time and keeps that same Time instance, so later
        // changes to it by the caller show through getTimeHorarioAlarme.
        this.horarioAlarme = timeHorarioAlarme.toMillis(false);
        this.timeHorarioAlarme = timeHorarioAlarme;
    }
}
