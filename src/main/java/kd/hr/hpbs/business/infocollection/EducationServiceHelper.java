package kd.hr.hpbs.business.infocollection;

import java.util.Map;

/** Recognition of a diploma photo by the OCR service; a failed call is a KDBizException. */
public class EducationServiceHelper {

    public static Map<String, Object> getEducationRecognize(String imageBase64) {
        return OcrClient.recognize("education", imageBase64);
    }
}
