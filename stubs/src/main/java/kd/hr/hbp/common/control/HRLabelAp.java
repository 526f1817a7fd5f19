/* Stand-in for the host platform: a label with a builder for its settings. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    public static class Builder {

        private final HRLabelAp label = new HRLabelAp();

        public Builder(String key) {
            label.key = key;
        }

        public Builder setName(String name) {
            label.name = name;
            return this;
        }

        public Builder setWidth(LocaleString width) {
            label.width = String.valueOf(width);
            return this;
        }

        public Builder setFontSize(int fontSize) {
            label.fontSize = fontSize;
            return this;
        }

        public Builder setForeColor(String foreColor) {
            label.foreColor = foreColor;
            return this;
        }

        public Builder setIcon(String icon) {
            label.icon = icon;
            return this;
        }

        /** A new label with the settings made so far. */
        public LabelAp build() {
            HRLabelAp copy = new HRLabelAp();
            copy.key = label.key;
            copy.name = label.name;
            copy.width = label.width;
            copy.fontSize = label.fontSize;
            copy.foreColor = label.foreColor;
            copy.icon = label.icon;
            return copy;
        }
    }
}
