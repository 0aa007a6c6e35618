package com.evtarex.videodownloader.videomaker.model

class CategoryImage(val category: String, val imageUrl: String?)

class CategoryResponse(val categories: ArrayList<CategoryImage>?)

/** A template on the server: its folder URL holds python.json and the files it names. */
class Template(val name: String, val thumbnail: String?, val folder: String, val files: List<String>)

class TemplateResponse(val templates: List<Template>?)
