/*
 * Stand-in: JDOM 2's Attribute under the short name the MusicXML export calls it by; it is the
 * served org.jdom2.Attribute.
 */
package org.a;

import org.jdom2.Attribute;

public class a extends Attribute {

    public a(String name, String value) {
        super(name, value);
    }
}
