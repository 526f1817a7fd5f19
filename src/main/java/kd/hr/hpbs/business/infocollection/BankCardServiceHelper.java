package kd.hr.hpbs.business.infocollection;

import java.util.Map;

/** Recognition of a bank card photo by the OCR service; a failed call is a KDBizException. */
public class BankCardServiceHelper {

    public static Map<String, Object> getBankCardRecognize(String imageBase64) {
        return OcrClient.recognize("bankcard", imageBase64);
    }
}
