package kd.hr.hpbs.business.infocollection;

import java.util.Map;

/** Recognition of a leaving certificate photo by the OCR service; a failed call is a KDBizException. */
public class DemissionCertificateServiceHelper {

    public static Map<String, Object> getDemissionRecognize(String imageBase64) {
        return OcrClient.recognize("demission", imageBase64);
    }
}
