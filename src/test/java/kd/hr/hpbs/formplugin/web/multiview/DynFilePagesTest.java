/*
 * Tests the dynamic-file home page, related page and preview against one combined-page scheme that
 * seed builds before each test. seed registers header, main, tab and related pages through
 * MultiviewSeeds.reg. It stores them as one pageconfig JSON linked to the seeded frame. Each test
 * opens a form with custom params through open, then reads the embedded child forms with shown and
 * the generated controls with ids and meta. Access to related pages follows the hpbs.perm.grants
 * system property: tests set it, and revokeGrants clears it after each test so a grant never
 * carries over.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.GROUP;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.last;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.reg;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

class DynFilePagesTest {

    /**
     * Written to hpbs.perm.grants; the tests expect a click on rel1 to open the related page only
     * after this value is set.
     */
    private static final String GRANT = "1/hers_depemp/47150e89000000ac";

    /**
     * Id of the scheme saved in seed, passed to the forms as cnfid or id.
     */
    private Long scheme;

    /**
     * Builds one entry row of the pageconfig JSON; regId is concatenated inside quotes, so a null
     * id would be written as the text "null".
     */
    private static String row(String name, int seq, Long regId) {
        return "{\"pagename\":\"" + name + "\",\"seq\":" + seq + ",\"regid\":\"" + regId + "\"}";
    }

    /** A page filtered by the custom param "person" (and the normal filter), sorted by the sort rows. */
    private static String special(String normalFilter, String sort) {
        // The filter map is serialized first and then stored as a string value under
        // hpbs_combipagefilter, so the special info holds JSON nested inside a JSON string.
        Map<String, String> filter = new HashMap<>();
        filter.put("normalfilter", normalFilter);
        filter.put("customparamfilter", "[{\"conditionfield\":\"person\",\"conditionvalue\":\"person\"}]");
        Map<String, String> special = new HashMap<>();
        special.put("hpbs_combipagefilter", SerializationUtils.toJsonString(filter));
        special.put("hpbs_combipagesort", sort);
        return SerializationUtils.toJsonString(special);
    }

    @BeforeEach
    void seed() {
        // seedHost clears the data store, so it has to run before any reg or save call here.
        Long frame = MultiviewSeeds.seedHost();
        // latest sorts by company descending and is attached to MAIN1; third filters company by
        // C公司 and is attached to REL1.
        String latest = special("", "[{\"sortfieldalias\":\"company\",\"sorttype\":\"desc\",\"seq\":1}]");
        String third = special("{\"filterRow\":[{\"fieldName\":\"company\",\"value\":\"C公司\"}]}", null);
        Long head = reg("HEAD1", "1", "3", "hers_person", GROUP, null);
        Long head2 = reg("HEAD2", "1", "3", "hers_depemp", GROUP, null);
        // Header rows are written with seq 2 before seq 1; the tests expect the seq 1 header on
        // the home page and HEAD2 to be handed to the related page.
        String config = "{\"headentry\":[" + row("头2", 2, head2) + "," + row("头", 1, head) + "],\"mainentry\":["
                + row("经历", 1, reg("MAIN1", "2", "1", "hers_depemp", GROUP, latest)) + ","
                + row("列表", 2, reg("MAIN2", "2", "2", "hers_depemp", GROUP, null)) + ","
                + row("新增", 3, reg("MAIN3", "2", "1", "hers_person", GROUP, null)) + "],\"tabentry\":["
                + row("卡片", 1, reg("TAB1", "3", "4", "hers_depemp", GROUP, null)) + ","
                + row("关联", 2, reg("ASSOC", "3", "3", "hpbs_associinfo_view", GROUP, null))
                + "],\"associinfoentry\":["
                + row("丙", 1, reg("REL1", "4", "1", "hers_depemp", GROUP, third)) + ","
                + row("人员", 2, reg("REL2", "4", "3", "hers_person", GROUP, null)) + "]}";
        // Name and value arguments alternate; the scheme keeps the entries JSON and a reference to
        // the frame registration.
        scheme = save("hpbs_combipageconfig", "number", "S1", "pageconfig", config, "dynfileframe", frame);
    }

    @AfterEach
    void revokeGrants() {
        // Removes the grant so the next test starts with no page permission.
        System.clearProperty("hpbs.perm.grants");
    }

    /**
     * Params alternate key then value; an odd count makes params[i + 1] go out of bounds, and a
     * non-String key fails the cast.
     */
    private static FormView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.show(parameter);
    }

    /** What each shown form is: "target:form[:pk]", a list as "target:shell/entity". */
    private static List<String> shown(FormView view) {
        // For example, a bill record 3002 in view mode inside main1 gives
        // "main1:hers_depemp:3002:VIEW", a list in main2 gives "main2:hr_list/hers_depemp", and an
        // unsaved new bill prints its pk as null.
        List<String> shown = new ArrayList<>();
        for (FormView child : view.getShownForms()) {
            FormShowParameter parameter = child.getFormShowParameter();
            String text = parameter.getOpenStyle().getTargetKey() + ":" + parameter.getFormId();
            if (parameter instanceof ListShowParameter) {
                text += "/" + ((ListShowParameter) parameter).getBillFormId();
            } else if (parameter instanceof BillShowParameter) {
                text += ":" + ((BillShowParameter) parameter).getPkId() + ":" + child.getStatus();
            }
            shown.add(text);
        }
        return shown;
    }

    /**
     * Depth-first walk that appends every "id", each parent before its nested "items", so the
     * order of the result follows the control tree.
     */
    private static void ids(List<?> metas, List<Object> out) {
        for (Object meta : metas) {
            out.add(((Map<?, ?>) meta).get("id"));
            if (((Map<?, ?>) meta).get("items") instanceof List) {
                ids((List<?>) ((Map<?, ?>) meta).get("items"), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first meta whose id matches, looking into nested
     * "items", or null when none matches.
     */
    private static Map<?, ?> meta(List<?> metas, String id) {
        for (Object meta : metas) {
            if (id.equals(((Map<?, ?>) meta).get("id"))) {
                return (Map<?, ?>) meta;
            }
            Map<?, ?> found = ((Map<?, ?>) meta).get("items") instanceof List
                    ? meta((List<?>) ((Map<?, ?>) meta).get("items"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The tests use the fore colour to tell the selected related entry from the unselected ones.
     */
    private static String color(FormView view, String key) {
        return (String) view.getControlMetadata(key).get("foreColor");
    }

    @Test
    void homePageShowsEveryPageOfTheSchemeInItsContainerByPageType() {
        // Icons are keyed by registration number, with a "_selected" variant; only the plain icon
        // is expected on rel1.
        Map<String, String> icons = new HashMap<>();
        icons.put("REL1", "kdfont-rel1");
        icons.put("REL1_selected", "kdfont-rel1-selected");
        // cnfid is passed as a String here but as a Long in the other tests; both are expected to
        // work.
        FormView home = open("hpbs_dynfilehomepage", "cnfid", String.valueOf(scheme), "person", 2001L,
                "pageIcons", icons);
        List<Object> ids = new ArrayList<>();
        ids(home.getCustomControlMetas(), ids);
        // Control ids are the registration numbers in lower case.
        assertTrue(ids.containsAll(Arrays.asList("head1", "main1", "main2", "main3", "tab1", "rel1", "rel2")));
        assertEquals("kdfont-rel1", meta(home.getCustomControlMetas(), "rel1").get("icon"));
        // Related entries are expected only as clickable controls and never as embedded forms, and
        // only the seq 1 header is shown.
        assertEquals(Arrays.asList("head1:hers_person", "main1:hers_depemp:3002:VIEW", "main2:hr_list/hers_depemp",
                "main3:hers_person:null:ADDNEW", "tab1:hbp_cardviewtpl/hers_depemp"), shown(home));
        // Index 1 is main1: it receives the person param and loads record 3002.
        assertEquals(2001L, home.getShownForms().get(1).getFormShowParameter().getCustomParam("person"));
        assertEquals(3002L, home.getShownForms().get(1).getModel().getValue("id"));

        // With no grant, the click is expected to report the permission error and open nothing.
        home.<Label>getControl("rel1").click();
        assertEquals(Collections.singletonList("无权限访问该页面，请联系管理员。"), home.getErrorNotifications());
        // A click from a label with an unknown key, routed to the home page's first plugin, must
        // be ignored, so the shown form count stays at 5.
        Label unknown = new Label();
        unknown.setKey("zzz");
        unknown.addClickListener(home.getPlugins().get(0));
        unknown.click();
        assertEquals(5, home.getShownForms().size());

        // With the grant in place, the click opens the related page in a new main tab, passing the
        // clicked number, the person and the header entries that include HEAD2.
        System.setProperty("hpbs.perm.grants", GRANT);
        home.<Label>getControl("rel1").click();
        FormView relate = last(home);
        FormShowParameter parameter = relate.getFormShowParameter();
        assertEquals(Arrays.asList("hpbs_dynfilerelatepage", ShowType.MainNewTabPage, "REL1", 2001L),
                Arrays.asList(parameter.getFormId(), parameter.getOpenStyle().getShowType(),
                        parameter.getCustomParam("currentRelatePage"), parameter.getCustomParam("person")));
        assertTrue(((String) parameter.getCustomParam("headentry")).contains("\"regnumber\":\"HEAD2\""));
    }

    @Test
    void relatedPageShowsTheChosenPageAndTheSecondHeaderAndSwitchesOnAClick() {
        // The grant must be set before the click on rel1, or the related page is not opened.
        System.setProperty("hpbs.perm.grants", GRANT);
        FormView home = open("hpbs_dynfilehomepage", "cnfid", scheme, "person", 2001L);
        home.<Label>getControl("rel1").click();
        FormView relate = last(home);
        List<Object> ids = new ArrayList<>();
        ids(relate.getCustomControlMetas(), ids);
        assertTrue(ids.containsAll(Arrays.asList("rel1", "rel2")));
        // For person 2001, REL1 opens as a new bill in the main panel, and the header panel shows
        // HEAD2's page.
        assertEquals(Arrays.asList("mainpagepanel:hers_depemp:null:ADDNEW", "baseinfopanel:hers_depemp"),
                shown(relate));
        // The selected entry is coloured #5582F3 and the other entry #212121.
        assertEquals(Arrays.asList("#5582F3", "#212121"), Arrays.asList(color(relate, "rel1"), color(relate, "rel2")));

        // Clicking rel2 adds a third shown form rather than replacing the first one, and the
        // selection colours swap.
        relate.<Label>getControl("rel2").click();
        assertEquals("mainpagepanel:hers_person", shown(relate).get(2));
        assertEquals(Arrays.asList("#212121", "#5582F3"), Arrays.asList(color(relate, "rel1"), color(relate, "rel2")));

        // A home page for person 2002 is expected to make REL1 load record 3003 in view mode
        // instead of a new bill.
        FormView other = open("hpbs_dynfilehomepage", "cnfid", scheme, "person", 2002L);
        other.<Label>getControl("rel1").click();
        assertEquals("mainpagepanel:hers_depemp:3003:VIEW", shown(last(other)).get(0));
    }

    @Test
    void previewShowsTheFakeHeadWithTheFramesGroupAndAnEmptySchemeShowsNothing() {
        // The preview takes the scheme id under "id", not "cnfid".
        FormView preview = open("hpbs_dynfilehomepreview", "id", String.valueOf(scheme));
        // The preview shows only the header, swapped for the fake head form.
        assertEquals(Collections.singletonList("head1:hpbs_dynfilefakehead"), shown(preview));
        // In the preview, the fake head's label shows the frame group's text; opened on its own,
        // the label keeps its default text.
        assertEquals("发文类别", last(preview).<Label>getControl("lblpagebelong").getText());
        assertEquals("档案归属", open("hpbs_dynfilefakehead").<Label>getControl("lblpagebelong").getText());

        // A scheme with only a number has no pageconfig and no frame.
        Long empty = save("hpbs_combipageconfig", "number", "S2");
        assertTrue(open("hpbs_dynfilehomepreview", "id", empty).getShownForms().isEmpty());
        FormView home = open("hpbs_dynfilehomepage", "cnfid", empty);
        assertTrue(home.getShownForms().isEmpty());
        List<Object> ids = new ArrayList<>();
        ids(home.getCustomControlMetas(), ids);
        // With an empty scheme, the home page still builds these four layout containers, in this
        // order and nothing more.
        assertEquals(Arrays.asList("dynpanelap", "dyn_body", "dyn_main", "dyn_side"), ids);
    }
}
