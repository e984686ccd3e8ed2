/*
 * Location record that is stored in the "c_location" table through ORMLite and is Serializable.
 * Equality depends on the id alone, and name reads never return null.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "c_location")
public class Location implements Serializable {

    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public long companyId;
    @DatabaseField
    public int active;
    @DatabaseField
    public String label;
    @DatabaseField
    public String name;
    /**
     * Fixed so that serialized instances stay compatible while the class shape stays compatible.
     */
    static final long serialVersionUID= 1l;

    @Override
    public String toString() {
        // Reading the name this way replaces a null name with "" on the object itself, so it has a
        // side effect.
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Two locations with the same id are equal even if their names or labels differ.
        if (o instanceof Location) {
            return ((Location) o).id == id;
        }
        return false;
    }

    public String getName() {
        if (name == null)
            name = "";
        return name;
    }

}
