package com.talririo.service;

// Told by MyDownloadService how a download goes.
interface downloadClient {
	void update(int operation, String path);
	void setProgress(int progress, int total, String path, int index);
}
