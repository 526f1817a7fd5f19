/* Stand-in for the host platform: a flex panel with a builder for its settings. */
package kd.hr.hbp.common.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {

    public static class Builder {

        private final String key;
        private final Map<String, Object> style = new LinkedHashMap<>();

        public Builder(String key) {
            this.key = key;
        }

        private Builder set(String name, Object value) {
            style.put(name, value);
            return this;
        }

        public Builder setDirection(String value) {
            return set("direction", value);
        }

        public Builder setWrap(boolean value) {
            return set("wrap", value);
        }

        public Builder setJustifyContent(String value) {
            return set("justifyContent", value);
        }

        public Builder setAlignItems(String value) {
            return set("alignItems", value);
        }

        public Builder setGrow(int value) {
            return set("grow", value);
        }

        public Builder setShrink(int value) {
            return set("shrink", value);
        }

        public Builder setWidth(String value) {
            return set("width", value);
        }

        public Builder setHeight(String value) {
            return set("height", value);
        }

        public Builder setMarginTop(String value) {
            return set("marginTop", value);
        }

        public Builder setMarginBottom(String value) {
            return set("marginBottom", value);
        }

        public Builder setMarginLeft(String value) {
            return set("marginLeft", value);
        }

        public Builder setMarginRight(String value) {
            return set("marginRight", value);
        }

        public Builder setPaddingTop(String value) {
            return set("paddingTop", value);
        }

        public Builder setPaddingBottom(String value) {
            return set("paddingBottom", value);
        }

        public Builder setPaddingLeft(String value) {
            return set("paddingLeft", value);
        }

        public Builder setPaddingRight(String value) {
            return set("paddingRight", value);
        }

        public Builder setBorderTop(String value) {
            return set("borderTop", value);
        }

        public Builder setBorderBottom(String value) {
            return set("borderBottom", value);
        }

        public Builder setBorderLeft(String value) {
            return set("borderLeft", value);
        }

        public Builder setBorderRight(String value) {
            return set("borderRight", value);
        }

        public Builder setRadius(String value) {
            return set("radius", value);
        }

        public Builder setBackColor(String value) {
            return set("backColor", value);
        }

        public Builder setOverflow(String value) {
            return set("overflow", value);
        }

        public Builder setClickable(boolean value) {
            return set("clickable", value);
        }

        /** A new panel with this key and the settings made so far. */
        public FlexPanelAp build() {
            HRFlexPanelAp panel = new HRFlexPanelAp();
            panel.key = key;
            panel.getStyle().putAll(style);
            return panel;
        }
    }
}
