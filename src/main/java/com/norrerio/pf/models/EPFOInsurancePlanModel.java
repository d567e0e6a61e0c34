/*
 * Read-only model of one insurance plan's detail page. No class here has a setter or constructor,
 * so values arrive only by reflection. The top-level fields give the provider, the plan name, the
 * card icon's name and the support contact. Seven lists carry the document, benefit, pricing, FAQ,
 * declaration and terms sections, each typed by a small nested class. Any list the source leaves
 * out stays null.
 */
package com.norrerio.pf.models;

import java.util.List;

/**
 * An insurance product's plan: its benefits, the sums insured one can buy with their prices,
 * documents, FAQs, the declarations the buyer confirms and the terms.
 */
public class EPFOInsurancePlanModel {

    private String providerName;
    private String planName;
    /** Names the plan card image, which getPlanImage sends. */
    private String iconURL;
    private String supportNumber;
    /** The text a support chat starts with. */
    private String message;
    private List<Document> document;
    private List<IconBenefit> iconBenefit;
    private List<PolicyBenefitModel> policyBenefit;
    private List<SumInsuranceBenefit> sumInsuranceBenefit;
    private List<Faq> faq;
    private List<Declaration> declarations;
    private List<TermsModel> terms;

    public String getProviderName() {
        return providerName;
    }

    public String getPlanName() {
        return planName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public String getMessage() {
        return message;
    }

    public List<Document> getDocument() {
        return document;
    }

    public List<IconBenefit> getIconBenefit() {
        return iconBenefit;
    }

    public List<PolicyBenefitModel> getPolicyBenefit() {
        return policyBenefit;
    }

    public List<SumInsuranceBenefit> getSumInsuranceBenefit() {
        return sumInsuranceBenefit;
    }

    public List<Faq> getFAQ() {
        return faq;
    }

    public List<Declaration> getDeclarations() {
        return declarations;
    }

    public List<TermsModel> getTerms() {
        return terms;
    }

    /** A document of the plan; getPlanDocument sends it by its name. */
    public static class Document {
        private String documentTitle;
        /**
         * documentName is the key that getPlanDocument sends, while documentTitle is a separate
         * label.
         */
        private String documentName;

        public String getDocumentTitle() {
            return documentTitle;
        }

        public String getDocumentName() {
            return documentName;
        }
    }

    public static class IconBenefit {
        private String description;
        /**
         * The field is spelled iconUrl here but iconURL on the plan, and a field-based mapper
         * expects each key to be spelled exactly like its own field.
         */
        private String iconUrl;

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /**
     * PolicyBenefitModel carries only a title, so each policy benefit is a single line of text.
     */
    public static class PolicyBenefitModel {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /** One plan one can buy: the sum insured and its price. */
    public static class SumInsuranceBenefit {
        private String planId;
        /**
         * All price fields are primitive doubles, so a missing price reads as 0 rather than null.
         */
        private double sumInsured;
        private double premium;
        private double igst;
        private double convenienceCharge;
        /**
         * totalAmount is taken as supplied. Nothing here checks that it equals premium, igst and
         * convenienceCharge added together.
         */
        private double totalAmount;

        public String getPlanId() {
            return planId;
        }

        public double getSumInsured() {
            return sumInsured;
        }

        public double getPremium() {
            return premium;
        }

        public double getIgst() {
            return igst;
        }

        public double getConvenienceCharge() {
            return convenienceCharge;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }

    public static class Faq {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }

    public static class Declaration {
        private String declarationName;

        public String getDeclarationName() {
            return declarationName;
        }
    }

    public static class TermsModel {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
