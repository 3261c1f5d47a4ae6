/*
 * Holds one irregular verb's base, past simple, past participle, third-person and gerund forms
 * plus its definition, all set by the single constructor without checks.
 */
package com.EldaNix.EnglishConversation;

public class IrregularVerb {
    public String BaseForm;
    public String PastSimple;
    public String PastPart;
    public String Person3rd;
    public String Gerund;
    public  String Definition;

    public IrregularVerb(String baseForm, String pastSimple, String pastPart, String third, String gerund,String  definition){
        BaseForm=baseForm;
        PastSimple=pastSimple;
        PastPart = pastPart;
        Person3rd = third;
        Gerund = gerund;
        Definition = definition;
    }
}
