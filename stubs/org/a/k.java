/*
 * Stand-in: JDOM 2's Element under the short name the MusicXML export calls it by. Each method
 * hands on to the served org.jdom2.Element.
 */
package org.a;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;

import java.util.Collection;

public class k extends Element {

    public k(String name) {
        super(name);
    }

    /** Sets an attribute. */
    public k a(String name, String value) {
        setAttribute(name, value);
        return this;
    }

    /** Appends a child. */
    public k a(Content child) {
        addContent(child);
        return this;
    }

    /** Sets the attributes of a list (of a or a_2). */
    public k a(Collection<? extends Attribute> attributes) {
        setAttributes(attributes);
        return this;
    }

    /** Sets the text. */
    public k b(String text) {
        setText(text);
        return this;
    }

    /** Appends a new child of that name and returns the child. */
    public k c(String name) {
        k child = new k(name);
        addContent(child);
        return child;
    }
}
