/*
 * Plain data holder for one card and one of its services: the card's key, name, description and
 * image, plus the service's key, name and content. Every member is a private String with a getter
 * and a setter that read or write it directly, with no checks or conversion.
 */
package com.bribetor.icity.ui.merchant;

public class CardServiceInformation {
    private String card_desc;
    private String service_name;
    private String service_content;
    /**
     * Key of the service entry, kept apart from card_key, which names the card.
     */
    private String cards_service_key;
    private String card_name;
    private String card_key;
    /**
     * Stored exactly as given; nothing here loads or checks it.
     */
    private String card_img;

    public String getCard_desc() {
        return card_desc;
    }

    public void setCard_desc(String card_desc) {
        this.card_desc = card_desc;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_content() {
        return service_content;
    }

    public void setService_content(String service_content) {
        this.service_content = service_content;
    }

    public String getCards_service_key() {
        return cards_service_key;
    }

    public void setCards_service_key(String cards_service_key) {
        this.cards_service_key = cards_service_key;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_key() {
        return card_key;
    }

    public void setCard_key(String card_key) {
        this.card_key = card_key;
    }

    public String getCard_img() {
        return card_img;
    }

    public void setCard_img(String card_img) {
        this.card_img = card_img;
    }
}
