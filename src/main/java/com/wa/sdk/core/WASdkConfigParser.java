/*
 * Builds a WASdkConfig by pull-parsing an XML stream as UTF-8. A version tag sets the config
 * version from its val attribute. Each comp tag with attributes starts a new WAComponent filled
 * from plaf, module, value and desc. The component is added to the config when that comp's end tag
 * is reached. All other tags are ignored, and parser and I/O errors propagate to the caller.
 */
package com.wa.sdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class WASdkConfigParser {

    private static final String TAG_VERSION = "version";
    private static final String TAG_COMPS = "comps";
    private static final String TAG_COMP = "comp";

    private static final String ATTR_VAL = "val";
    private static final String ATTR_PLAF = "plaf";
    private static final String ATTR_MODULE = "module";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_DESC = "desc";

    public static WASdkConfig parse(InputStream is) throws XmlPullParserException, IOException {
        WASdkConfig wsConfig = new WASdkConfig();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        // Carries the component from its start tag to its end tag. A self-closing comp produces
        // both events, so it is added at once.
        WAComponent component = null;

        int event = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != event) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();

                    if (TAG_VERSION.equals(tagName)) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount > 0) {
                            for (int i = 0; i < attrCount; i++) {
                                String name = parser.getAttributeName(i);
                                // Only the first val attribute is used; the break stops the scan
                                // there.
                                if (ATTR_VAL.equals(name)) {
                                    wsConfig.setVersion(parser.getAttributeValue(i));
                                    break;
                                }

                            }
                        }

                    } else if (TAG_COMP.equals(tagName)) {
                        int attrCount = parser.getAttributeCount();
                        // A comp with no attributes creates no new object, so its end tag passes
                        // the previous component again, or null, which addComponent ignores.
                        if (attrCount > 0) {
                            component = new WAComponent();

                            for (int i = 0; i < attrCount; i++) {

                                // Attribute names other than the four known ones are ignored. An
                                // attribute that is not present leaves that field unset.
                                String value = parser.getAttributeValue(i);
                                if (ATTR_PLAF.equals(parser.getAttributeName(i))) {
                                    component.setPlaf(value);
                                } else if (ATTR_MODULE.equals(parser.getAttributeName(i))) {
                                    component.setModule(value);
                                } else if (ATTR_VALUE.equals(parser.getAttributeName(i))) {
                                    component.setValue(value);
                                } else if (ATTR_DESC.equals(parser.getAttributeName(i))) {
                                    component.setDesc(value);
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (TAG_COMP.equals(parser.getName())) {
                        // A later comp with the same plaf and module replaces the earlier one in
                        // the config.
                        wsConfig.addComponent(component);
                    }
                    break;
            }
            // Advances to the next event. The loop ends at END_DOCUMENT, so a stream with no comp
            // tags yields a config with an empty component map.
            event = parser.next();
        }

        return wsConfig;
    }
}
