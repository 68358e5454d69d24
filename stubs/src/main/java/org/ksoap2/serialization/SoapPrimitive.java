// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: the value of a text element of a
// reply; toString() gives the text exactly as sent.
package org.ksoap2.serialization;

public class SoapPrimitive {
    /**
     * Unread here; ksoap2 has getters.
     */
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
