// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

/** The templates a capture produced; a capture without a sensor produces none. */
public class TemplateList {

    private final List<Template> templates = new ArrayList<Template>();
    private final List<TemplateFVP> fvpTemplates = new ArrayList<TemplateFVP>();

    public TemplateList() {
    }

    public int getNbTemplate() {
        return templates.size();
    }

    public int getNbFVPTemplate() {
        return fvpTemplates.size();
    }

    public Template getTemplate(int index) {
        return templates.get(index);
    }

    public TemplateFVP getFVPTemplate(int index) {
        return fvpTemplates.get(index);
    }
}
