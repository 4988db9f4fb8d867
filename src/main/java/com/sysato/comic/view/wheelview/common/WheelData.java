/*
 * A serializable id and name pair for wheel entries, with public fields and plain accessors;
 * toString prints both, so id 3 and name "Tue" give WheelData{id=3, name='Tue'}.
 */
package com.sysato.comic.view.wheelview.common;

import java.io.Serializable;

public class WheelData implements Serializable {
    /**
     * The fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public WheelData() {
    }

    public WheelData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "WheelData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
