package h3;

public interface b_2 {

    /**
     * Told of a back key that comes up while focus is in the list; true uses the key up.
     */
    interface a_2 {
        boolean a();
    }
}
