/*
 * Adds nothing to BaseArticleInfo; all fields and parsing are inherited.
 */
package com.meldevo.wificlient.entity;

/**
 * 乐活列表条目（showList）
 */
public class LohasListInfo extends BaseArticleInfo {

	public LohasListInfo() {

	}

}
